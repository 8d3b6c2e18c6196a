/*
 * Dialog-type preference that only passes the context and XML attributes to its parent.
 */
package de.alratia.osmlocator.base.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * Settings entry that shows the changelog in a dialog; SettingsFragment opens the dialog for it.
 * It stores no value.
 */
public class ChangeLogPreference extends DialogPreference {

    /**
     * The two-argument constructor is the one used when the preference is inflated from XML.
     */
    public ChangeLogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
