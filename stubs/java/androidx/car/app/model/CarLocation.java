// Stand-in for the Car App Library's CarLocation (androidx.car.app.model, not served by any registry).
package androidx.car.app.model;

import android.location.Location;

/** A position in degrees. */
public final class CarLocation {
    private final double latitude;
    private final double longitude;

    private CarLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public static CarLocation create(Location location) {
        return new CarLocation(location.getLatitude(), location.getLongitude());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
