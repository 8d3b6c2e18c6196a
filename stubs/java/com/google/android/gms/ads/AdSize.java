// Stand-in for the Google Mobile Ads SDK (AdMob, not served): ads load nothing here.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * A banner size in dp.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize INVALID = new AdSize(0, 0);

    private final int width;
    private final int height;
    boolean adaptive;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getHeightInPixels(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context.getResources().getDisplayMetrics());
    }

    /**
     * An anchored adaptive banner of the given width in dp, for the current orientation. The
     * height comes from the application context's display metrics, in dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        Resources resources = (context.getApplicationContext() != null ? context.getApplicationContext() : context).getResources();
        DisplayMetrics displayMetrics;
        int heightDp;
        if (resources != null && (displayMetrics = resources.getDisplayMetrics()) != null
                && resources.getConfiguration() != null) {
            heightDp = Math.round(displayMetrics.heightPixels / displayMetrics.density);
        } else {
            // -1 marks an unknown screen height and leads to the invalid banner size.
            heightDp = -1;
        }

        // Adaptive banner height, capped at 15 % of the screen height
        if (heightDp == -1) {
            return INVALID;
        }
        // The cap is 15% of the screen height, never above 90 dp. Example: a screen 640 dp
        // high gives min(90, 96) = 90.
        int maxHeight = Math.min(90, Math.round(heightDp * 0.15F));
        // Height scales with width in steps and is clamped to the cap, but the 50 dp floor
        // wins over the cap. Example: 360 dp wide gives round(360 / 320 * 50) = 56, and 700 dp
        // wide gives round(700 / 728 * 90) = 87. A screen 300 dp high caps at 45 and still
        // gets 50.
        int height = Math.max(Math.min(widthDp > 655 ? Math.round(widthDp / 728.0F * 90.0F)
                : widthDp > 632 ? 81
                : widthDp > 526 ? Math.round(widthDp / 468.0F * 60.0F) : widthDp > 432 ? 68 : Math.round(widthDp / 320.0F * 50.0F), maxHeight),
                50);
        AdSize adSize = new AdSize(widthDp, height);
        adSize.adaptive = true;
        return adSize;
    }

    @Override
    public String toString() {
        return width + "x" + height + (adaptive ? "_as" : "");
    }
}
