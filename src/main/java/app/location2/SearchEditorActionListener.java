/*
 * Handles the keyboard's search action for the search field. It uses the same steps as the search
 * icon's click handler: show the interstitial ad when the purchase state is 1 and one is loaded,
 * then geocode the query, then collapse the search item.
 */
package app.location2;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.config.ConfigManager;

import de.alratia.osmlocator.base.activities.AppMainActivity;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final AppMainActivity activity;

    /**
     * @param mainActivity main activity
     */
    public SearchEditorActionListener(AppMainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        AppMainActivity main = this.activity;
        boolean handled = false;
        // Only the search action is taken here; any other action id returns false and is left to
        // the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String query = view.getText().toString();
            if (!query.isEmpty()) {
                if (ConfigManager.getInstance().getPurchaseState() == 1) {
                    InterstitialAd ad = main.interstitialAd;
                    if (ad != null) {
                        ad.show(main);
                    }
                }
                main.geocodeAddress(query);
                main.searchMenuItem.collapseActionView();
            }
            // The search action counts as handled even for an empty query, so an empty search does
            // nothing and is not passed on.
            handled = true;
        }
        return handled;
    }
}
