package com.google.android.material.datepicker;

import android.app.Activity;
import android.view.View;

import app.config.ConfigManager;

/**
 * Shared implementation of several click listeners; {@code p} selects the behaviour and
 * {@code host} is the object it acts on.
 */
public final class l_2 implements View.OnClickListener {
    public final Object host;
    public final int p;

    public l_2(Object host, int type) {
        this.host = host;
        this.p = type;
    }

    @Override
    public final void onClick(View view) {
        switch (p) {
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
