/*
 * Finishes setting up the missing-place report map once it is ready. It hands the map to the
 * activity, applies the common settings and map mode 3, and positions the camera only on a fresh
 * start. Finally it listens for camera moves through a handler with code 20.
 */
package app.location2;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import de.alratia.osmlocator.base.activities.ReportMissingActivity;

import app.util.MapUtils;
import app.location.LocationDataModel;

/**
 * Used in {@link ReportMissingActivity} for OnMapReadyListener.
 */
public final class MissingMapCallback implements OnMapReadyCallback {
	/**
	 * Null on a fresh start. When it is not null, the camera position restored by the map is left
	 * untouched.
	 */
	public final Bundle savedState;
	public final ReportMissingActivity activity;


	public MissingMapCallback(ReportMissingActivity missingActivity, Bundle savedState) {
		this.activity = missingActivity;
		this.savedState = savedState;
	}

	@Override
	public final void onMapReady(GoogleMap mapController) {
		ReportMissingActivity missingActivity = this.activity;
		// Stored first so that the activity and the camera-move handler can use the map from then
		// on.
		missingActivity.map = mapController;

		MapUtils.applyMapSettings(mapController, missingActivity);
		MapUtils.applyMapMode(mapController, 3, missingActivity);

		if (this.savedState == null) {
			if (LocationDataModel.getInstance().hasSelectedLocation()) {
				// Zooms to the selected location at POI zoom. Without a selection the camera shows
				// the whole earth at zoom 2, centred on latitude and longitude 0.
				mapController.animateCamera(CameraUpdateFactory.newLatLngZoom(LocationDataModel.getInstance().getSelectedLocation().toLatLng(), MapUtils.POI_ZOOM));
			} else {
				// Centre to earth
				mapController.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0.0D, 0.0D), 2.0F));
			}
		}

		// Registers a camera move handler on the map.
		listeners.ActivityCallbacks clickHandler = new listeners.ActivityCallbacks(missingActivity, 20);
		mapController.setOnCameraMoveListener(clickHandler);
	}
}
