// Stand-in for Play services location's LocationResult (location needs Google Play services).
package com.google.android.gms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The locations of one update, oldest first. */
public final class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(Collections.unmodifiableList(new ArrayList<>(locations)));
    }

    public List<Location> getLocations() {
        return locations;
    }

    /** The newest location, or null for an empty result. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }

    @Override public String toString() {
        return "LocationResult" + locations;
    }
}
