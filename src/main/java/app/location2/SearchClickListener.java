/*
 * Click handler for the icon beside the search field. An empty field starts speech recognition
 * under request code 7771 when voice is enabled, and otherwise does nothing. A non-empty field is
 * geocoded and the search item is collapsed, after showing the loaded interstitial ad when the
 * purchase state is 1.
 */
package app.location2;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import app.config.ConfigManager;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.activities.AppMainActivity;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class SearchClickListener implements View.OnClickListener {
    public final AppMainActivity activity;
    public final AutoCompleteTextView searchField;
    public final boolean voiceEnabled;

    /**
     * @param activity     parent
     * @param searchField  search field
     * @param voiceEnabled true, if voice recognition is enabled
     */
    public SearchClickListener(AppMainActivity activity, AutoCompleteTextView searchField, boolean voiceEnabled) {
        this.activity = activity;
        this.searchField = searchField;
        this.voiceEnabled = voiceEnabled;
    }

    @Override
    public final void onClick(View view) {
        AppMainActivity main = this.activity;
        String input = this.searchField.getText().toString();
        if (input.isEmpty()) {
            // search field is empty -> start voice recognition
            if (this.voiceEnabled) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                // Class.getPackage() may return null, so an empty string is sent as the calling
                // package in that case.
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, main.getClass().getPackage() != null ? main.getClass().getPackage().getName() : "");
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, main.getString(R.string.talk_now));
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
                // Up to five candidate transcriptions come back to the activity's result handler
                // under request code 7771.
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
                main.startActivityForResult(intent, 7771);
            }
        } else {
            // search field is not empty -> start geocoding
            if (ConfigManager.getInstance().getPurchaseState() == 1) {
                InterstitialAd ad = main.interstitialAd;
                if (ad != null) {
                    // show() returns without waiting for the ad, so geocoding below starts while
                    // the ad is on screen. When no ad has loaded yet, the search goes ahead
                    // without one.
                    ad.show(main);
                }
            }
            main.geocodeAddress(input);
            main.searchMenuItem.collapseActionView();
        }
    }
}
