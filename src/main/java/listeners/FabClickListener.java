/*
 * Floating action button click handler whose mode picks the action. target is cast to the class
 * that mode expects, and button is the one whose icon changes. In mode 4 the current layer is read
 * from MapHelper's stored satellite setting, not from the map. Then the map type, the icon and the
 * stored setting change together.
 */
package listeners;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.activities.ReportMissingActivity;

import app.maps.MapHelper;

/**
 * Click listener for a floating action button; the mode picks the behaviour. Mode 4 switches the
 * map of the missing-POI report between map and satellite (map mode 3), like the map tab's layer
 * button.
 */
public final class FabClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;
    public final FloatingActionButton button;

    public FabClickListener(int mode, Object target, FloatingActionButton button) {
        this.mode = mode;
        this.target = target;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 4: {
                ReportMissingActivity activity = (ReportMissingActivity) target;
                // Nothing to switch before the map is ready.
                if (activity.map == null) {
                    return;
                }
                // The icon shows the layer a click switches to.
                if (MapHelper.isSatelliteMap(activity, 3)) {
                    // NORMAL is the road map; HYBRID, used below, is satellite imagery with roads
                    // and labels.
                    activity.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    button.setImageResource(R.drawable.ic_fab_satellite);
                    // Stored so the next click reads the new state; if type, icon and setting fell
                    // out of step, the next click would switch the wrong way.
                    MapHelper.setSatelliteMap(activity, 3, false);
                } else {
                    activity.map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    button.setImageResource(R.drawable.ic_fab_map);
                    MapHelper.setSatelliteMap(activity, 3, true);
                }
                break;
            }
            default:
                break;
        }
    }
}
