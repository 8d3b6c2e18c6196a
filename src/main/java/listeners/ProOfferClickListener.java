package listeners;

import android.app.Activity;
import android.view.View;

import app.config.ConfigManager;

/**
 * Shared implementation of several click listeners; {@code mode} selects the behaviour and
 * {@code host} is the object it acts on.
 */
public final class ProOfferClickListener implements View.OnClickListener {
    public final Object host;
    public final int mode;

    public ProOfferClickListener(Object host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 4:
                // The main screen's "unlock pro" hint: offer the pro version.
                ConfigManager.getInstance().showDialog((Activity) host);
                return;
            case 7:
                // The text shown in place of an ad banner: offer the pro version, which has no ads.
                ConfigManager.getInstance().showDialog((Activity) host);
                return;
        }
    }
}
