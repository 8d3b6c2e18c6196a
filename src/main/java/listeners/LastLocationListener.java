/*
 * Success listener of a location request. In mode 0, a non-null location is wrapped with an empty
 * Address into a LocationFix and handed to the shared data model as the user's position. Other
 * modes ignore the result.
 */
package listeners;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

import app.location.LocationDataModel;
import app.place.Address;
import app.place.LocationFix;

/**
 * Shared implementation of several callbacks; {@code mode} selects the behaviour.
 */
public final class LastLocationListener implements OnSuccessListener<Object> {
    public final int mode;

    public LastLocationListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (mode) {
            case 0: {
                // The last known location, as BaseLocationActivity.fetchLocation asks for it, or
                // the car's current one (MainScreen). A device that has not had a fix yet has none.
                Location location = (Location) result;
                // A null result changes nothing, so any earlier user location stays.
                if (location != null) {
                    LocationDataModel.getInstance().setUserLocation(new LocationFix(location, new Address()));
                }
            }
        }
    }
}
