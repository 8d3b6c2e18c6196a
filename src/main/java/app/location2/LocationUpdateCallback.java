package app.location2;

import android.location.Location;

import app.location.LocationDataModel;
import app.place.Address;
import app.place.LocationFix;

import com.google.android.gms.location.LocationResult;

import java.util.List;

import locationapi.LocationResultCallback;

public final class LocationUpdateCallback extends LocationResultCallback {
    @Override
    public final void onLocationResult(LocationResult location) {
        // Every location in the result is forwarded in order, each paired with a new Address.
        for (Location eachLocation : (List<Location>) location.p) {
            // Process the location.
            LocationDataModel.getInstance().setUserLocation(new LocationFix(eachLocation, new Address()));
        }
    }
}
