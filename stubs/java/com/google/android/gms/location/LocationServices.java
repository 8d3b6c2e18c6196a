// Stand-in for Play services location's LocationServices (location needs Google Play services).
package com.google.android.gms.location;

import android.content.Context;

/** Entry point to the location clients. */
public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
