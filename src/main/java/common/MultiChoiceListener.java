/*
 * Keeps the dialog's visible ticks and a shared states array in step, so the OK listener can read
 * the final choice from that same array.
 */
package common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

/**
 * Ticks in the category dialog: entry 0 ticks or clears all categories, and it is itself ticked
 * exactly while all categories are.
 */
public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] states;

    public MultiChoiceListener(boolean[] states) {
        this.states = states;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Rows other than the one tapped must be ticked by hand; changing states alone does not
        // redraw them.
        ListView listView = ((AlertDialog) dialog).getListView();
        states[which] = isChecked;
        // Ticking entry 0 copies its value to every category, so clearing it clears them all.
        if (which == 0) {
            for (int i = 1; i < states.length; i++) {
                states[i] = isChecked;
                listView.setItemChecked(i, isChecked);
            }
        } else {
            // Entry 0 is recomputed after any category change: with categories [true, false],
            // ticking the second makes both true and so ticks entry 0.
            boolean allChecked = true;
            for (int i = 1; i < states.length; i++) {
                allChecked &= states[i];
            }
            states[0] = allChecked;
            listView.setItemChecked(0, allChecked);
        }
    }
}
