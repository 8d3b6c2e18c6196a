/*
 * Switches the ad area between the banner and the text by setting one view INVISIBLE and the other
 * VISIBLE, according to the load result.
 */
package listeners;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

/**
 * Listener of the main screen's ad banner: a loaded ad replaces the text in the ad area, and
 * without an ad the text shows instead of the banner.
 */
public final class AdBannerListener extends AdListener {
    public final TextView adTextView;
    public final AdView adView;

    public AdBannerListener(TextView adTextView, AdView adView) {
        this.adTextView = adTextView;
        this.adView = adView;
    }

    @Override
    public final void onAdLoaded() {
        // INVISIBLE rather than GONE keeps the hidden view's space, so the area's size does not
        // change when the two swap.
        adTextView.setVisibility(View.INVISIBLE);
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        // The exact reverse of the load case.
        adView.setVisibility(View.INVISIBLE);
        adTextView.setVisibility(View.VISIBLE);
    }
}
