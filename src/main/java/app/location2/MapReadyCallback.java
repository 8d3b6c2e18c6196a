/*
 * Configures a map once it is ready, with the type code selecting the target's class. Code 0 shows
 * a static map for an erroneous-report activity: gestures off, the camera zoomed to the point of
 * interest, and a selected marker placed on it. Any other code pans the map to the point clicked
 * in a PoiListFragment. A target that does not match its code fails with ClassCastException at the
 * cast.
 */
package app.location2;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import de.alratia.osmlocator.base.activities.ReportErroneousActivity;

import app.map.PoiListFragment;
import app.util.MapUtils;
import app.place.LocationFix;

public final class MapReadyCallback implements OnMapReadyCallback {
   public final int type;
   public final Object target;

   public MapReadyCallback(Object target, int type) {
      this.type = type;
      this.target = target;
   }

   @Override
   public final void onMapReady(GoogleMap mapController) {
      switch (this.type) {
         case 0: {
            ReportErroneousActivity erroneousActivity = (ReportErroneousActivity) this.target;
            // Gestures are disabled so that the preview stays fixed on the reported point.
            mapController.getUiSettings().setAllGesturesEnabled(false);

            LocationFix poiLocation = erroneousActivity.poi.fix;
            // Move camera to error
            mapController.animateCamera(CameraUpdateFactory.newLatLngZoom(poiLocation.toLatLng(), MapUtils.POI_ZOOM));

            // Add marker with error
            MapUtils.addMarker(erroneousActivity, mapController, 4, erroneousActivity.poi);
            // Selecting the marker right after adding it highlights the reported point without a
            // tap.
            MapUtils.selectPoi(mapController, erroneousActivity.poi);

            MapUtils.applyMapSettings(mapController, erroneousActivity);
            mapController.setOnInfoWindowClickListener(new listeners.SharedCallbacks(7));

            return;
         }

         default: {
            // Builds a camera update for the clicked POI through the factory, then hands it to the
            // map.
            LatLng position = ((PoiListFragment) this.target).clickedPoi.fix.toLatLng();

            // newLatLng keeps the current zoom, unlike the zoomed move in case 0.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(position);

            mapController.animateCamera(cameraUpdate);
            return;
         }
      }
   }
}
