package app.location2;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import de.alratia.osmlocator.base.activities.AppMainActivity;

import app.crash.CrashLogger;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final AppMainActivity activity;

    /**
     * @param activity reference to owning activity
     */
    public InterstitialLoadCallback(AppMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdLoaded(InterstitialAd ad) {
        // The ad is stored before the callback is attached.
        // Store ad in activity field for further access
        this.activity.interstitialAd = ad;

        InterstitialCallback callback = new InterstitialCallback(this);
        ad.setFullScreenContentCallback(callback);
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        CrashLogger.getInstance().log("Failed to load interstitial ad (" + error + ")");
    }
}
