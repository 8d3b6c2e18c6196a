package app.location2;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.datastore.preferences.protobuf.s1_2;

import com.google.android.gms.internal.ads.mm1;
import com.google.android.gms.internal.ads.ra_2;
import com.google.android.gms.maps.model.LatLng;

import de.alratia.osmlocator.base.activities.ReportMissingActivity;

import common.ListenerStub;
import common.MapReadyListener;
import delegates.MapDelegate;
import helpers.MapUtils;
import app.location.LocationDataModel;
import map.MapController;
import parcels.ParcelUtils;

/**
 * Used in {@link ReportMissingActivity} for OnMapReadyListener.
 */
public final class MissingMapCallback implements MapReadyListener {
	public final Bundle savedState;
	public final ReportMissingActivity activity;


	public MissingMapCallback(ReportMissingActivity missingActivity, Bundle saveState) {
		this.activity = missingActivity;
		this.savedState = saveState;
	}

	@Override
	public final void onMapReady(MapController mapController) {
		ReportMissingActivity missingActivity = this.activity;
		// The controller is stored on the activity before settings and listeners are applied.
		missingActivity.mapConfig = mapController;

		MapUtils.applyMapSettings(mapController, missingActivity);
		MapUtils.applyMapMode(mapController, 3, missingActivity);

		// The camera is moved only on a fresh start. With saved state it is left alone here. A
		// selected location gets zoom 15.
		if (this.savedState == null) {
			if (LocationDataModel.getInstance().hasSelectedLocation()) {
				mapController.animateCamera(mm1.m(LocationDataModel.getInstance().getSelectedLocation().toLatLng(), 15.0F));
			} else {
				// Centre to earth
				mapController.animateCamera(mm1.m(new LatLng(0.0D, 0.0D), 2.0F));
			}
		}

		// Registers a click handler on the map through the delegate. A RemoteException is rethrown
		// unchecked.
		androidx.car.app.b_2 clickHandler = new androidx.car.app.b_2(missingActivity, 20);
		try {
			ra_2 mapDelegate = (MapDelegate) mapController.delegate;
			ListenerStub listenerStub = new ListenerStub(clickHandler);
			Parcel parcel = mapDelegate.g1();
			ParcelUtils.writeBinder(parcel, listenerStub);
			mapDelegate.w3(parcel, 97);
			return;
		} catch (RemoteException e) {
			throw new s1_2(e);
		}
	}
}
