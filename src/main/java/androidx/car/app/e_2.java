package androidx.car.app;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

import app.location.LocationDataModel;
import app.place.Address;
import app.place.LocationFix;

/**
 * Shared implementation of several callbacks; {@code p} selects the behaviour.
 */
public final class e_2 implements OnSuccessListener<Object> {
    public final int p;

    public e_2(int type) {
        this.p = type;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (p) {
            case 0: {
                // The last known location, as BaseLocationActivity.fetchLocation asks for it, or
                // the car's current one (MainScreen). A device that has not had a fix yet has none.
                Location location = (Location) result;
                if (location != null) {
                    LocationDataModel.getInstance().setUserLocation(new LocationFix(location, new Address()));
                }
            }
        }
    }
}
