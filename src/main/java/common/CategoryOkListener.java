/*
 * Saves the category filter chosen in a multi-choice dialog to the default shared preferences. It
 * starts a new location search only if some tick differs from how the dialog opened. The states
 * array is shared with the dialog's tick listener, so it holds the live ticks when OK is pressed;
 * initialStates has one entry fewer.
 */
package common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.location.LocationDataModel;

import de.alratia.fuellocator.R;

/**
 * OK in the category dialog: stores the ticked categories under the keys MapHelper.getFilterStates
 * reads and, when they changed, searches again with them.
 */
public final class CategoryOkListener implements DialogInterface.OnClickListener {
    /** Entry 0 is the all/none entry; category i is at i + 1. */
    public final boolean[] states;
    /**
     * Ticks as they were when the dialog opened, one per category and without the all/none entry;
     * its length sets how many categories are stored.
     */
    public final boolean[] initialStates;
    public final Context context;

    public CategoryOkListener(boolean[] states, boolean[] initialStates, Context context) {
        this.states = states;
        this.initialStates = initialStates;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean changed = false;
        String filterKey = context.getString(R.string.filter_key);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The count is stored so a reader knows how many indexed keys follow; e.g. three
        // categories give _size = 3 and the keys _0, _1 and _2.
        editor.putInt(filterKey + "_size", initialStates.length);
        for (int i = 0; i < initialStates.length; i++) {
            // Category 0 compares states[1] with initialStates[0], so states must be at least one
            // longer than initialStates.
            changed |= states[i + 1] != initialStates[i];
            editor.putBoolean(filterKey + "_" + i, states[i + 1]);
        }
        // apply updates the preferences in memory at once and writes them to disk in the
        // background.
        editor.apply();
        // An unchanged selection skips the refresh, so OK without edits costs no new search.
        if (changed) {
            LocationDataModel.getInstance().refreshLocations();
        }
    }
}
