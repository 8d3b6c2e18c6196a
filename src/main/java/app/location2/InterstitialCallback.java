package app.location2;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.activities.AppMainActivity;

import app.crash.CrashLogger;

public final class InterstitialCallback extends FullScreenContentCallback {

    public final InterstitialLoadCallback owner;

    /**
     * @param owner reference to owning class
     */
    public InterstitialCallback(InterstitialLoadCallback owner) {
        this.owner = owner;
    }

    /**
     * Called when the interstitial ad is shown.
     */
    @Override
    public final void onAdShowedFullScreenContent() {
        // start loading the next interstitial ad
        AppMainActivity activity = this.owner.activity;
        // The next ad starts loading as soon as this one shows. Its callback stores the new ad in
        // the activity when it loads.
        InterstitialAd.load(activity, activity.getString(R.string.admob_ad_unit_id_interstitial_ad), new AdRequest.Builder().build(), new InterstitialLoadCallback(activity));
    }

    /**
     * Called on an interstitial ad fails to be shown.
     *
     * @param error error
     */
    @Override
    public final void onAdFailedToShowFullScreenContent(AdError error) {
        CrashLogger.getInstance().log("Failed to show interstitial ad (" + error + ")");
    }

    /**
     * Called on an interstitial ad was dismissed.
     */
    @Override
    public final void onAdDismissedFullScreenContent() {
        // Clearing the field keeps a finished ad from being shown again; a next ad that loaded
        // while this one was shown stays.
        AppMainActivity activity = this.owner.activity;
        if (activity.interstitialAd != null && activity.interstitialAd.getFullScreenContentCallback() == this) {
            activity.interstitialAd = null;
        }
    }
}
