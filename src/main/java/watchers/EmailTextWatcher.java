/*
 * Only afterTextChanged does anything: in mode 2 it casts target to BaseReportActivity and
 * re-evaluates isEmailValid on every edit; any other mode is a no-op.
 */
package watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;

import app.location2.BaseReportActivity;

/**
 * Text watcher whose mode picks the behaviour. Mode 2 watches the e-mail field of a report screen
 * and enables its send item only while the form is valid.
 */
public final class EmailTextWatcher implements TextWatcher {
    public final Object target;
    public final int mode;

    public EmailTextWatcher(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (mode) {
            case 2: {
                // The cast throws ClassCastException if a mode-2 watcher was built with a target
                // of another type.
                BaseReportActivity activity = (BaseReportActivity) target;
                MenuItem sendItem = activity.sendMenuItem;
                // The menu may not be created yet; onCreateOptionsMenu sets the state then.
                if (sendItem != null) {
                    // Re-checked after every edit, so the item turns off again as soon as the text
                    // stops validating.
                    sendItem.setEnabled(activity.isEmailValid());
                }
                break;
            }
            default:
                break;
        }
    }
}
