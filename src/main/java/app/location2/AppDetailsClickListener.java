/*
 * Click handler for the details screen: type 0 hands the activity's current poiDetails to
 * AppUtils.openWebSearch, and any other type hands it to AppUtils.openWebsite.
 */
package app.location2;

import android.view.View;

import de.alratia.osmlocator.base.activities.AppDetailsActivity;

import app.util.AppUtils;

public final class AppDetailsClickListener implements View.OnClickListener {
    public final int type;
    public final AppDetailsActivity activity;

    public AppDetailsClickListener(AppDetailsActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // poiDetails is read when the click happens, not when the listener is built, so the action
        // uses whatever POI the activity holds at that moment.
        switch (this.type) {
            case 0:
                AppUtils.openWebSearch(this.activity, this.activity.poiDetails);
                break;
            default:
                AppUtils.openWebsite(this.activity, this.activity.poiDetails);
                break;
        }
    }
}
