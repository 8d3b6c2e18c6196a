// Stand-in for Play services location's SettingsClient (location needs Google Play services).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Checks that each request of a settings request has an enabled provider in Android's
 * LocationManager. If not, the task fails with a ResolvableApiException whose resolution opens
 * the system's location settings.
 */
public final class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (LocationRequest locationRequest : request.requests) {
            boolean served = false;
            for (String name : FusedLocationProviderClient.providersFor(locationRequest.getPriority(), true)) {
                served |= locationManager.getAllProviders().contains(name) && locationManager.isProviderEnabled(name);
            }
            if (!served) {
                // The real client's resolution normally shows an in-app dialog that turns location
                // on. This stub opens the system location settings screen instead.
                PendingIntent resolution = PendingIntent.getActivity(context, 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
                return Tasks.forException(new ResolvableApiException(
                        new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "location settings need a change", resolution)));
            }
        }
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
