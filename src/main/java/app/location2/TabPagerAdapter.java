package app.location2;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.map.MapFragment;
import app.map.MapillaryFragment;
import app.map.PoiListFragment;
import app.map.PoiMapFragment;
import app.place.Poi;
import app.tasks.BaseActivity;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.activities.AppDetailsActivity;
import de.alratia.osmlocator.base.activities.AppMainActivity;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    public final int mode;
    /**
     * AppMainActivity or AppDetailsActivity
     */
    public final BaseActivity host;

    /**
     * @param host    host
     * @param mngr    fragment manager
     * @param mode    0 for the details pager, any other value for the main pager
     */
    public TabPagerAdapter(BaseActivity host, FragmentManager mngr, int mode) {
        super(mngr);
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Mode 0 is the details pager. Any other mode is the main pager, whose host must be an
        // AppMainActivity or the cast fails.
        switch (this.mode) {
            case 0:
                // switch between "map" & "images"
                Context details = (AppDetailsActivity) this.host;
                return position == 0 ? details.getString(R.string.map) : details.getString(R.string.images);
            default:
                // switch between "list" & "map"
                Context main = (AppMainActivity) this.host;
                return position == 0 ? main.getString(R.string.list) : main.getString(R.string.map);
        }
    }

    @NonNull
    @Override
    public final Fragment getItem(int position) {
        switch (this.mode) {
            case 0: {
                // Both details pages show the POI the details activity was started for.
                Bundle args = new Bundle();
                args.putBundle("poi", Poi.toBundle(((AppDetailsActivity) this.host).poiDetails));
                Fragment page = position == 0 ? new PoiMapFragment() : new MapillaryFragment();
                page.setArguments(args);
                return page;
            }
            default:
                return position == 0 ? new PoiListFragment() : new MapFragment();
        }
    }

    @Override
    public final int getCount() {
        // Return number of pages
        return 2;
    }

    @Override
    public final float getPageWidth(int position) {
        // Only mode 1 can split the width. Portrait in mode 1 falls through to default, so both
        // pages get 1.
        switch (this.mode) {
            case 1:
                BaseActivity main = (AppMainActivity) this.host;
                if (main.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Landscape mode: the list page takes at most half of the screen width
                    float fragmentWidth = Math.min(main.getResources().getDimension(R.dimen.list_fragment_width) / main.getResources().getDisplayMetrics().widthPixels, 0.5f);
                    // List fragment
                    if (position == 0) {
                        // For example, a 600 px list width on a 2000 px screen gives 0.3 for the
                        // list and 0.7 for the map. A 1200 px width is capped to 0.5.
                        return fragmentWidth;
                    }
                    // Map fragment
                    return 1f - fragmentWidth;
                }
            default:
                // Every page occupies the whole width
                return 1f;
        }
    }
}
