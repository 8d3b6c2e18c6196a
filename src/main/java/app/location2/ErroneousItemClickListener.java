/*
 * Records which reason was picked in the erroneous-report list and then re-checks whether the send
 * item may be enabled, based only on email validity.
 */
package app.location2;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import de.alratia.osmlocator.base.activities.ReportErroneousActivity;

public final class ErroneousItemClickListener implements AdapterView.OnItemClickListener {
   public final ReportErroneousActivity activity;

   public ErroneousItemClickListener(ReportErroneousActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      ReportErroneousActivity reportActivity = this.activity;
      // The list position is stored as the reason index, so it stays valid only while the list
      // order matches the reasons.
      reportActivity.selectedReasonIndex = position;
      MenuItem sendItem = reportActivity.sendMenuItem;
      // The menu may not be created yet, and then the item is enabled later in
      // onCreateOptionsMenu.
      if (sendItem != null) {
         sendItem.setEnabled(reportActivity.isEmailValid());
      }

   }
}
