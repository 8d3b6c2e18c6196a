package app.location2;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;

import app.location.DataModelListener;
import app.location.LocationDataModel;
import app.place.LocationOrigin;
import app.place.Poi;
import app.place.ServiceState;
import app.tasks.BaseActivity;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.views.CompassView;

/**
 * Base activity that shows a POI and turns its compass with the device orientation.
 */
public abstract class SensorActivity extends BaseActivity implements DataModelListener {
    /**
     * POI passed in the intent
     */
    public Poi poiDetails;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Get POI details from intent.
        this.poiDetails = Poi.fromBundle(getIntent().getBundleExtra("poi"));
    }

    /**
     * S. {@link app.location.DataModelListener}
     */
    @Override
    public final void onDataReceived(ServiceState sensorState) {
        // Nothing to do.
    }

    /**
     * S. {@link app.location.DataModelListener}
     */
    @Override
    public final void onOrientationChanged(float azimuth) {
        View listItem = findViewById(R.id.poiDetailsListItem);
        CompassView compassView = listItem.findViewById(R.id.listItemCompassView);
        // Changes of 0.1 or less are skipped to save redraws. For example, a drawn 10.00 against
        // 10.05 is skipped and against 10.2 is redrawn. Slow drift builds up until it passes 0.1.
        if (Math.abs(compassView.azimuth - azimuth) > 0.1f) {
            compassView.azimuth = azimuth;
            compassView.invalidate();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Remove listener.
        LocationDataModel.getInstance().listeners.remove(this);
        LocationDataModel dataModel = LocationDataModel.getInstance();
        // Unregister sensor listeners.
        dataModel.sensorManager.unregisterListener(dataModel);
    }

    /**
     * S. {@link app.location.DataModelListener}
     */
    @Override
    public final void onLocationTypeChanged(LocationOrigin locationOrigin) {
        // Nothing to do.
    }

    /**
     * S. {@link app.location.DataModelListener}
     */
    @Override
    public final void onDataChanged(int refreshMode) {
        // Nothing to do.
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Adding again on every resume relies on onPause removing this listener first.
        LocationDataModel.getInstance().listeners.add(this);
        LocationDataModel dataModel = LocationDataModel.getInstance();
        SensorManager sensorManager = dataModel.sensorManager;
        // Both the magnetic field and the accelerometer sensor have to be registered.
        boolean registered;
        // If the magnetic sensor fails, the accelerometer is never tried. userLocationPending is
        // true only when both succeed.
        if (sensorManager.registerListener(dataModel, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI)) {
            registered = true;
            if (!sensorManager.registerListener(dataModel, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI)) {
                registered = false;
            }
        } else {
            registered = false;
        }
        dataModel.userLocationPending = registered;
    }
}
