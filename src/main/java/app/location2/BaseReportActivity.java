/*
 * Base for report screens, where a subclass supplies sendReport and reports the outcome through
 * onReportSent. The send item in the options menu is enabled only while the email field holds a
 * valid address. The sendMenuItem reference is kept so that other code can re-check this after
 * input changes.
 */
package app.location2;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;

import de.alratia.fuellocator.R;

import app.tasks.BaseActivity;
import report.ReportListener;

public abstract class BaseReportActivity extends BaseActivity implements ReportListener {
   /**
    * Stays null until onCreateOptionsMenu has run, so callers have to check it before enabling it.
    */
   public MenuItem sendMenuItem;

   public abstract void sendReport();

   /**
    * A sent report closes the screen with RESULT_OK; a failed one leaves the form as it is and
    * says so.
    */
   @Override
   public void onReportSent(boolean success) {
      if (success) {
         this.setResult(RESULT_OK);
         this.finish();
      } else {
         Toast.makeText(this, R.string.report_failed, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * A null editor text counts as empty. An empty string fails before the email pattern is tried,
    * so "" and "a@" both return false.
    */
   public boolean isEmailValid() {
      String email = "";
      TextInputEditText emailField = findViewById(R.id.emailTextField);
      if (emailField.getText() != null) {
         email = emailField.getText().toString();
      }

      return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
   }

   @Override
   public final boolean onCreateOptionsMenu(Menu menu) {
      this.getMenuInflater().inflate(R.menu.menu_activity_report, menu);
      this.sendMenuItem = menu.findItem(R.id.send_report);
      MenuItem sendItem = this.sendMenuItem;
      if (sendItem != null) {
         sendItem.setEnabled(this.isEmailValid());
      }

      return true;
   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      // The home (up) button acts like back. Unknown items return false so that the framework can
      // handle them.
      int itemId = item.getItemId();
      if (itemId == android.R.id.home) {
         this.onBackPressed();
         return true;
      } else if (itemId == R.id.send_report) {
         this.sendReport();
         return true;
      } else {
         return false;
      }
   }
}
