// Stand-in for Play services location's FusedLocationProviderClient (location needs Google Play services).
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers from Android's LocationManager: the gps provider stands for high accuracy, the network
 * provider for every priority, the passive provider for passive requests. Without a location
 * permission every call throws SecurityException; with only the coarse one the gps provider is
 * left out.
 */
public final class FusedLocationProviderClient {
    /** The registered callbacks of the whole app, as removeLocationUpdates finds them from any client. */
    private static final Map<LocationCallback, List<LocationListener>> REGISTERED = new HashMap<>();

    private final Context context;
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location of the gps and network providers, or null. */
    public Task<Location> getLastLocation() {
        return Tasks.forResult(newestLastKnown(providers(Priority.PRIORITY_HIGH_ACCURACY)));
    }

    /**
     * The newest last known location of the request's providers; without one, the next fix they
     * report. A cancelled token cancels the task and the wait.
     */
    public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken token) {
        return getCurrentLocation(request.getPriority(), token);
    }

    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        List<String> providers = providers(Priority.check(priority));
        TaskCompletionSource<Location> source = token != null ? new TaskCompletionSource<>(token) : new TaskCompletionSource<>();
        Location known = newestLastKnown(providers);
        if (known != null || providers.isEmpty()) {
            source.trySetResult(known);
            return source.getTask();
        }
        LocationListener listener = new LocationListener() {
            @Override public void onLocationChanged(Location location) {
                locationManager.removeUpdates(this);
                source.trySetResult(location);
            }
        };
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
        }
        if (token != null) {
            token.onCanceledRequested(() -> locationManager.removeUpdates(listener));
        }
        return source.getTask();
    }

    /**
     * Each fix of the request's providers goes to the callback on the looper (the caller's looper
     * when null). A callback registered again replaces its earlier request.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        if (callback == null) {
            throw new NullPointerException("Listener must not be null");
        }
        List<String> providers = providers(request.getPriority());
        Looper target = looper != null ? looper : Looper.myLooper();
        if (target == null) {
            throw new IllegalStateException("invalid null looper");
        }
        removeLocationUpdates(callback);
        List<LocationListener> listeners = new ArrayList<>();
        for (String provider : providers) {
            LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            // Android's minimum time is given the request's minimum update interval, and the
            // interval itself goes unused, so fixes may arrive that often. The real fused client
            // aims at the interval and only allows faster updates down to the minimum.
            locationManager.requestLocationUpdates(provider, request.getMinUpdateIntervalMillis(), 0f, listener, target);
            listeners.add(listener);
        }
        synchronized (REGISTERED) {
            REGISTERED.put(callback, listeners);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        if (callback == null) {
            throw new NullPointerException("Listener must not be null");
        }
        List<LocationListener> listeners;
        synchronized (REGISTERED) {
            listeners = REGISTERED.remove(callback);
        }
        if (listeners != null) {
            for (LocationListener listener : listeners) {
                locationManager.removeUpdates(listener);
            }
        }
        return Tasks.forResult(null);
    }

    /** The providers that serve a priority, this device has and the permissions allow. */
    List<String> providers(int priority) {
        boolean fine = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            throw new SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission to perform any location operations.");
        }
        List<String> wanted = providersFor(priority, fine);
        wanted.retainAll(locationManager.getAllProviders());
        return wanted;
    }

    static List<String> providersFor(int priority, boolean fine) {
        List<String> wanted = new ArrayList<>();
        if (priority == Priority.PRIORITY_PASSIVE) {
            wanted.add(LocationManager.PASSIVE_PROVIDER);
        } else {
            if (priority == Priority.PRIORITY_HIGH_ACCURACY && fine) {
                wanted.add(LocationManager.GPS_PROVIDER);
            }
            wanted.add(LocationManager.NETWORK_PROVIDER);
        }
        return wanted;
    }

    private Location newestLastKnown(List<String> providers) {
        Location newest = null;
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
