package app.tasks;

import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

import de.alratia.osmlocator.base.activities.AppMainActivity;

import app.location2.SearchExpandListener;

/**
 * Runs one of several actions chosen by mode. firstArg and secondArg are cast to the types that
 * mode expects, so passing the wrong types throws ClassCastException only when run() is called.
 * Mode 14 focuses the main screen's search field and opens the keyboard; every other mode (15)
 * does the same for the search field of a SearchExpandListener.
 */
public final class DispatchRunnable implements Runnable {
    public final int mode;
    public final Object firstArg;
    public final Object secondArg;

    public DispatchRunnable(int mode, Object firstArg, Object secondArg) {
        this.mode = mode;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 14: {
                final AppMainActivity activity = (AppMainActivity) this.firstArg;
                final AutoCompleteTextView searchView = (AutoCompleteTextView) this.secondArg;
                // Focus is requested first so the keyboard opens for this view. Flag 0 means no
                // flags.
                searchView.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchView, 0);
                return;
            }
            default: {
                final SearchExpandListener listener = (SearchExpandListener) this.firstArg;
                final AutoCompleteTextView searchView = (AutoCompleteTextView) this.secondArg;
                searchView.requestFocus();
                InputMethodManager imm = (InputMethodManager) listener.activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchView, 0);
                return;
            }
        }
    }
}
