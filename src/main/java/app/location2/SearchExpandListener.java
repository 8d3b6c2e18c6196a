/*
 * Reacts to the search menu item opening and closing. On expand it sets the icon by the same rule
 * as the text watcher and posts a DispatchRunnable for the field. On collapse it clears the field
 * and hides the soft keyboard.
 */
package app.location2;

import android.app.Activity;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import app.tasks.DispatchRunnable;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.activities.AppMainActivity;

public final class SearchExpandListener implements MenuItem.OnActionExpandListener {
    public final AppMainActivity activity;
    public final ImageView icon;
    public final AutoCompleteTextView searchField;
    public final boolean voiceEnabled;

    /**
     * @param activity     parent
     * @param icon         icon
     * @param searchField  search field
     * @param voiceEnabled true, if voice recognition is enabled
     */
    public SearchExpandListener(AppMainActivity activity, ImageView icon, AutoCompleteTextView searchField, boolean voiceEnabled) {
        this.activity = activity;
        this.icon = icon;
        this.searchField = searchField;
        this.voiceEnabled = voiceEnabled;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        this.searchField.setText("");
        ((InputMethodManager) this.activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.searchField.getWindowToken(), 0);
        // Returning true lets the collapse go ahead; false would keep the item expanded.
        return true;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        // For example, an empty field with voice enabled shows the voice icon; any text, or voice
        // disabled, shows the go icon.
        this.icon.setImageResource(this.searchField.getText().length() == 0 && this.voiceEnabled ? R.drawable.ic_menu_voice_search : R.drawable.ic_menu_go);
        // post() queues the work on the field's thread, so it runs after this expand callback has
        // returned.
        this.searchField.post(new DispatchRunnable(15, this, this.searchField));
        return true;
    }
}
