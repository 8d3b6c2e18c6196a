package app.location2;

import android.os.RemoteException;

import adclient.ContentCallbackBinder;
import adclient.RemoteInterstitialAd;

import ads.LoadError;

import com.google.android.gms.internal.ads.gk;
import com.google.android.gms.internal.ads.ms;

import de.alratia.osmlocator.base.activities.AppMainActivity;

import interstitial.FullScreenAd;
import interstitial.FullScreenAdLoadCallback;

import logging.CrashLogger;

public final class InterstitialLoadCallback extends FullScreenAdLoadCallback {
    public final AppMainActivity activity;

    /**
     * @param activity reference to owning activity
     */
    public InterstitialLoadCallback(AppMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoaded(Object loaded) {
        // The ad is stored before the callback is attached. If that fails, the stored ad stays
        // usable but its show and dismiss events are not reported.
        FullScreenAd ad = (FullScreenAd) loaded;
        // Store ad in activity field for further access
        this.activity.interstitialAd = ad;

        InterstitialCallback callback = new InterstitialCallback(this);
        gk adImpl = (gk) ad;
        try {
            RemoteInterstitialAd remote = adImpl.c;
            // With no remote, no content callback is set, so the next load and the clearing on
            // dismiss never happen for this ad.
            if (remote != null) {
                remote.setContentCallback(new ContentCallbackBinder(callback));
            }
        } catch (RemoteException e) {
            ms.i("#007 Could not call remote method.", e);
        }
    }

    @Override
    public final void onLoadFailed(LoadError error) {
        CrashLogger.getInstance().log("Failed to load interstitial ad (" + error + ")");
    }
}
