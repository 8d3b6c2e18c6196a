package app.location2;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.datastore.preferences.protobuf.s1_2;

import com.google.android.gms.internal.ads.mm1;
import com.google.android.gms.internal.ads.ra_2;
import com.google.android.gms.maps.model.LatLng;

import de.alratia.osmlocator.base.activities.ReportErroneousActivity;

import java.util.HashMap;

import common.Checks;
import common.MapReadyListener;
import delegates.MapDelegate;
import delegates.SettingsDelegate;
import app.map.PoiListFragment;
import helpers.MapUtils;
import map.MapController;
import objects.ObjectWrapper;
import objects.WrapperStub;
import parcels.ParcelUtils;
import app.place.LocationFix;
import wrappers.DelegateWrapper;

/**
 * Type 0 expects a ReportErroneousActivity target. Any other type expects a PoiListFragment. A
 * mismatched pair throws ClassCastException.
 */
public final class MapReadyCallback implements MapReadyListener {
   public final int type;
   public final Object target;

   public MapReadyCallback(Object target, int type) {
      this.type = type;
      this.target = target;
   }

   @Override
   public final void onMapReady(MapController mapController) {
      switch (this.type) {
         case 0: {
            ReportErroneousActivity erroneousActivity = (ReportErroneousActivity) this.target;
            int initialFlag = ReportErroneousActivity.INITIAL_FLAG;
            DelegateWrapper mapDelegate = mapController.getMapDelegate();
            // A RemoteException from the map delegate is rethrown wrapped in s1_2, which is
            // unchecked because onMapReady declares no exception.
            try {
               ra_2 settingsDelegate = (SettingsDelegate) mapDelegate.delegate;
               Parcel parcel = settingsDelegate.g1();
               int parcelFlags = ParcelUtils.FLAGS;
               parcel.writeInt(0);
               settingsDelegate.w3(parcel, 8);
            } catch (RemoteException e) {
               throw new s1_2(e);
            }

            LocationFix poiLocation = erroneousActivity.poi.location;
            HashMap markerCache = MapUtils.MARKER_CACHE;
            // Move camera to error
            mapController.animateCamera(mm1.m(poiLocation.toLatLng(), 15.0F));

            // Add marker with error
            MapUtils.addMarkerLayer(erroneousActivity, mapController, 4, erroneousActivity.poi);
            MapUtils.showLocationMarker(mapController, erroneousActivity.poi);

            MapUtils.applyMapSettings(mapController, erroneousActivity);
            mapController.setMarkerHandler(new androidx.car.app.constraints.a_2(7));

            return;
         }

         default: {
            // Builds a camera update for the clicked POI through the factory, then hands it to the
            // map delegate.
            LatLng position = ((PoiListFragment) this.target).clickedPoi.location.toLatLng();

            ObjectWrapper cameraUpdate;
            try {
               ra_2 cameraFactory = mm1.b;
               // Throws with this message if the factory has not been set yet.
               Checks.requireNonNull(cameraFactory, "CameraUpdateFactory is not initialized");
               Parcel parcel = cameraFactory.g1();
               ParcelUtils.writeParcelable(parcel, position);
               Parcel reply = cameraFactory.K0(parcel, 8);
               ObjectWrapper wrapper = WrapperStub.fromBinder(reply.readStrongBinder());
               // The reply is recycled as soon as the binder is read. A null wrapper throws
               // instead of reaching the map.
               reply.recycle();
               if (wrapper == null) {
                  throw new NullPointerException("null reference");
               }
               cameraUpdate = wrapper;
            } catch (RemoteException e) {
               throw new s1_2(e);
            }

            try {
               ra_2 delegate = (MapDelegate) mapController.delegate;
               Parcel parcel = delegate.g1();
               ParcelUtils.writeBinder(parcel, cameraUpdate);
               delegate.w3(parcel, 5);
               return;
            } catch (RemoteException e) {
               throw new s1_2(e);
            }
         }
      }
   }
}
