// Stand-in for Play services location's LocationSettingsResponse (location needs Google Play services).
package com.google.android.gms.location;

/** The answer of a settings check that found the needed location providers on. */
public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
