package app.location;

import app.place.LocationOrigin;
import app.place.ServiceState;

/**
 * Callbacks from LocationDataModel; onOrientationChanged receives the azimuth in radians.
 * onDataChanged gets refresh mode 1 for a full refresh (new selection, results or icons), and 2
 * when only details of the shown POIs (addresses, prices) changed, so lists may keep their rows.
 */
public interface DataModelListener {
    void onDataChanged(int refreshMode);
    void onDataReceived(ServiceState state);
    void onLocationTypeChanged(LocationOrigin origin);
    void onOrientationChanged(float azimuth);
}
