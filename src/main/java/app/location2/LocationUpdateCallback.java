/*
 * Passes each fix from a location update batch to the shared LocationDataModel as the user
 * location, in the order the batch lists them, each paired with a new empty Address.
 */
package app.location2;

import android.location.Location;

import app.location.LocationDataModel;
import app.place.Address;
import app.place.LocationFix;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

public final class LocationUpdateCallback extends LocationCallback {
    @Override
    public final void onLocationResult(LocationResult location) {
        for (Location eachLocation : location.getLocations()) {
            // Process the location.
            LocationDataModel.getInstance().setUserLocation(new LocationFix(eachLocation, new Address()));
        }
    }
}
