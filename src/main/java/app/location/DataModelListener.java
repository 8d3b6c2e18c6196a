package app.location;

import app.place.LocationOrigin;
import app.place.ServiceState;

/**
 * Callbacks from LocationDataModel; onOrientationChanged receives the azimuth in radians.
 */
public interface DataModelListener {
    void onCountChanged(int i);
    void onDataReceived(ServiceState i);
    void onLocationTypeChanged(LocationOrigin i);
    void onOrientationChanged(float i);
}
