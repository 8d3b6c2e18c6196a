/*
 * Click handler for a dialog button whose behaviour is fixed by the mode given at construction.
 * Only mode 1 acts, opening the configuration manager's dialog over the activity.
 */
package common;

import android.app.Activity;
import android.content.DialogInterface;

import app.config.ConfigManager;

/**
 * Dialog button that offers the pro version; {@code mode} selects the behaviour.
 */
public final class RemoveAdsListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final int mode;

    public RemoveAdsListener(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any other mode does nothing here.
        switch (this.mode) {
            case 1:
                // "Remove ads": the purchase of the pro version.
                ConfigManager.getInstance().showDialog(activity);
                return;
        }
    }
}
