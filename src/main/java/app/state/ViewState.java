/*
 * Mutable holder of one origin's search state, shared by reference; only origin is fixed. Both
 * lists start empty and both statuses start as eUnknown, so readers need no null check on them,
 * while both fixes start null until set.
 */
package app.state;

import app.place.LocationFix;
import app.place.LocationOrigin;
import app.place.Poi;
import app.place.ResultStatus;

import java.util.ArrayList;

/**
 * The search state of one origin: its fix, the centre of the last successful fetch with all POIs
 * found there, the POIs selected for display, and the status of the latest and the one before.
 */
public final class ViewState {
    public final LocationOrigin origin;
    public LocationFix selectedLocation;
    public LocationFix searchCenter;
    public ArrayList<Poi> allPois = new ArrayList<>();
    public ArrayList<Poi> items = new ArrayList<>();
    public ResultStatus status = ResultStatus.eUnknown;
    public ResultStatus previousStatus = ResultStatus.eUnknown;

    public ViewState(LocationOrigin origin) {
        this.origin = origin;
    }
}
