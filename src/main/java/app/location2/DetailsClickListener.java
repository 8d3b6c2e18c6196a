/*
 * Handles clicks on the details screen's buttons, chosen by a type code. Code 0 opens the point of
 * interest in any app that handles a geo URI, and any other code starts navigation to it.
 */
package app.location2;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.alratia.osmlocator.base.activities.WearDetailsActivity;

import app.place.LocationFix;
import app.util.AppUtils;

public final class DetailsClickListener implements View.OnClickListener {
   /**
    * 0 opens the geo URI, and every other value falls through to the navigation branch.
    */
   public final int type;
   public final WearDetailsActivity activity;

   public DetailsClickListener(WearDetailsActivity activity, int type) {
      this.type = type;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      SensorActivity detailsActivity = this.activity;
      switch (this.type) {
         case 0: {
            LocationFix poiLocation = detailsActivity.poiDetails.fix;
            // A fix at latitude 52.5 and longitude 13.4 gives the URI "geo:52.5,13.4".
            Uri uri = Uri.parse("geo:" + poiLocation.location.getLatitude() + "," + poiLocation.location.getLongitude());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            AppUtils.startActivitySafely(detailsActivity, intent);

            return;
         }

         default: {
            AppUtils.openNavigation(detailsActivity, detailsActivity.poiDetails);

            return;
         }
      }
   }
}
