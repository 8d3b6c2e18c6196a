/*
 * Holds fixed boolean switches read through a static instance, and the constructor ignores its
 * context. getInstance returns null until instance is assigned, where the other managers throw
 * instead.
 */
package app.config;

import android.content.Context;

/**
 * Switches for the parts of the app that a build shows. All are on in this app.
 */
public final class FeatureFlags {
    public static FeatureFlags instance;

    public boolean showWebsite = true;
    public boolean showPhone = true;
    public boolean showAccessibility = true;
    public boolean websiteEnabled = true;
    public boolean showDisclaimer = true;
    public boolean showStatusIcons = true;
    public boolean consentRequired = true;

    public FeatureFlags(Context context) {
    }

    public static FeatureFlags getInstance() {
        return instance;
    }
}
