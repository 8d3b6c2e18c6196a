/*
 * Navigation drawer item handler. In mode 8, the main screen's drawer, first is the
 * AppMainActivity and second the NavigationView. Every selection closes the drawer, and then the
 * item id picks the action. The search entries set the data model's origin and return true.
 * Settings and pro info open a screen or a dialog and return false. Other modes and items do
 * nothing and return false.
 */
package listeners;

import android.Manifest;
import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;

import app.config.ConfigManager;
import app.format.FormatUtils;
import app.location.LocationDataModel;
import app.place.LocationOrigin;

import compat.PermissionHelper;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.activities.AppMainActivity;
import de.alratia.osmlocator.base.activities.SettingsActivity;

/**
 * Shared implementation of several listeners; {@code mode} selects the behaviour, {@code first} and
 * {@code second} are what it acts on.
 */
public final class DrawerItemListener implements NavigationView.OnNavigationItemSelectedListener {
    public final int mode;
    public final Object first;
    /**
     * Untyped; mode 8 casts first and second, so values of the wrong type throw
     * ClassCastException.
     */
    public final Object second;

    public DrawerItemListener(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (mode) {
            case 8: {
                // The main screen's drawer. The two search entries switch the list between the
                // user's position and the searched address; they stay checked.
                AppMainActivity activity = (AppMainActivity) first;
                NavigationView navigationView = (NavigationView) second;
                // Closed for every item, including ones with no action.
                activity.drawerLayout.closeDrawer(navigationView);
                LocationDataModel dataModel = LocationDataModel.getInstance();
                if (item.getItemId() == R.id.menu_drawer_search_near_location) {
                    // The origin is set before the location is fetched or asked for, so it is
                    // switched even if the permission is refused.
                    dataModel.setSelection(LocationOrigin.eUserLocation);
                    // Without a location permission it is asked for; the answer arrives in
                    // onRequestPermissionsResult under 7775.
                    if (FormatUtils.hasLocationPermission(activity)) {
                        activity.fetchLocation();
                    } else {
                        // Asking for both lets the system offer an approximate location instead of
                        // a precise one.
                        PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 7775);
                    }
                    return true;
                } else if (item.getItemId() == R.id.menu_drawer_search_at_address) {
                    dataModel.setSelection(LocationOrigin.eSearchLocation);
                    // With no address searched yet, the search field opens at once.
                    if (!dataModel.hasSelectedLocation() && activity.searchMenuItem != null) {
                        activity.searchMenuItem.expandActionView();
                    }
                    return true;
                } else if (item.getItemId() == R.id.menu_drawer_settings) {
                    activity.startActivity(new Intent(activity, SettingsActivity.class));
                } else if (item.getItemId() == R.id.menu_drawer_pro_info) {
                    ConfigManager.getInstance().showDialog(activity);
                }
                // false for settings, pro info and any other item, so none of them is left
                // checked.
                return false;
            }
        }
        return false;
    }
}
