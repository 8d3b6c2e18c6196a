/*
 * Binds PoiSearchTask to one of the data model's two views: variant 0 works on searchLocationModel
 * and any other value on userLocationModel. After the shared result handling it clears the model's
 * matching task reference and notifies listeners when that view is the selected source. The
 * user-location variant may also start a new lookup, and it empties its items when a new search
 * starts far away.
 */
package app.location;

import android.content.Context;

import de.alratia.fuellocator.R;

import app.place.LocationFix;
import app.place.LocationOrigin;
import app.place.Poi;
import app.place.PositionSource;
import app.place.ServiceState;

import java.util.ArrayList;

import app.state.ViewState;

public final class PoiSearchVariantTask extends PoiSearchTask {
    public final int variant;
    public final LocationDataModel model;

    public PoiSearchVariantTask(LocationDataModel locationDataModel, Context context, int i) {
        super(locationDataModel, context);
        this.variant = i;
        this.model = locationDataModel;
    }

    @Override // app.location.PoiSearchTask
    public final ViewState getState() {
        // Every value other than 0, including 1, maps to the user location view.
        int i = this.variant;
        LocationDataModel locationDataModel = this.model;
        switch (i) {
            case 0:
                return locationDataModel.searchLocationModel;
            default:
                return locationDataModel.userLocationModel;
        }
    }

    @Override // app.location.PoiSearchTask
    public final void handleResult(ArrayList<Poi> arrayList) {
        int i = this.variant;
        LocationDataModel locationDataModel = this.model;
        switch (i) {
            case 0:
                super.handleResult(arrayList);
                // Cleared after super.handleResult, so the model sees no running search task for
                // this view from here on.
                locationDataModel.searchLocationTask = null;
                if (locationDataModel.selectionState.source == LocationOrigin.eSearchLocation) {
                    locationDataModel.notifyListeners(1);
                    return;
                }
                return;
            default:
                super.handleResult(arrayList);
                locationDataModel.userLocationTask = null;
                LocationOrigin locationOrigin = LocationOrigin.eUserLocation;
                PositionSource positionSource = locationDataModel.selectionState;
                // If a better fix arrived while this search ran, a new lookup starts for it; the
                // identity check skips the very fix this search already used.
                if (arrayList != null && positionSource.source == locationOrigin) {
                    LocationFix locationFix = (LocationFix) locationDataModel.userLocationModel.selectedLocation;
                    if (locationFix != null && locationFix != this.currentFix && locationFix.isBetterThan(this.currentFix)) {
                        locationDataModel.startLookup(locationOrigin);
                    }
                }
                if (positionSource.source == locationOrigin) {
                    locationDataModel.notifyListeners(1);
                    return;
                }
                return;
        }
    }

    @Override // app.location.PoiSearchTask
    public final void handleProgress(ServiceState... serviceStateArr) {
        LocationDataModel locationDataModel = this.model;
        // Only variant 1 adds behaviour, and it runs after the base forwarding.
        switch (this.variant) {
            case 1:
                super.handleProgress(serviceStateArr);
                // When a fetch starts more than osm_max_search_radius metres from the previous
                // search centre, the old items are cleared and listeners notified, so the far-away
                // list is not shown during the fetch.
                if (serviceStateArr[0] == ServiceState.eStarted) {
                    LocationFix locationFix = (LocationFix) locationDataModel.userLocationModel.searchCenter;
                    if (locationFix != null && this.currentFix.location.distanceTo(locationFix.location) > Integer.parseInt(this.context.getString(R.string.osm_max_search_radius))) {
                        ((ArrayList) locationDataModel.userLocationModel.items).clear();
                        locationDataModel.notifyListeners(1);
                        return;
                    }
                    return;
                }
                return;
            default:
                super.handleProgress(serviceStateArr);
                return;
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        ArrayList<Poi> arrayList = (ArrayList) obj;
        // Both variants route the result through handleResult, which dispatches on variant itself.
        switch (this.variant) {
            case 0:
                handleResult(arrayList);
                return;
            default:
                handleResult(arrayList);
                return;
        }
    }

    @Override // app.location.PoiSearchTask, android.os.AsyncTask
    public final void onProgressUpdate(Object[] objArr) {
        ServiceState[] serviceStateArr = (ServiceState[]) objArr;
        // Both branches end in handleProgress: super.onProgressUpdate calls it virtually, which
        // lands in the default branch of this class.
        switch (this.variant) {
            case 1:
                handleProgress(serviceStateArr);
                return;
            default:
                super.onProgressUpdate(serviceStateArr);
                return;
        }
    }
}
