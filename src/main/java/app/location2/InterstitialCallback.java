package app.location2;

import adevents.ContentCallback;

import ads.AdLoadRequest;
import ads.ShowError;

import app.tasks.RequestSettings;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.activities.AppMainActivity;

import interstitial.FullScreenAd;

import logging.CrashLogger;

public final class InterstitialCallback extends ContentCallback {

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
    public final void onShown() {
        // start loading the next interstitial ad
        AppMainActivity activity = this.owner.activity;
        // The next ad starts loading as soon as this one shows. Its callback stores the new ad in
        // the activity when it loads.
        FullScreenAd.load(activity, activity.getString(R.string.admob_ad_unit_id_interstitial_ad), new AdLoadRequest(new RequestSettings(17)), new InterstitialLoadCallback(activity));
    }

    /**
     * Called on an interstitial ad fails to be shown.
     *
     * @param error error
     */
    @Override
    public final void onShowFailed(ShowError error) {
        CrashLogger.getInstance().log("Failed to show interstitial ad (" + error + ")");
    }

    /**
     * Called on an interstitial ad was dismissed.
     */
    @Override
    public final void onDismissed() {
        // Clearing the field keeps a finished ad from being shown again.
        this.owner.activity.interstitialAd = null;
    }
}
