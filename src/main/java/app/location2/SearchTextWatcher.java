/*
 * Keeps the search icon in step with the field. On every text change it shows the voice icon when
 * the field is empty and voice is enabled, and the go icon otherwise.
 */
package app.location2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import de.alratia.fuellocator.R;

public final class SearchTextWatcher implements TextWatcher {
    public final ImageView micIcon;
    public final AutoCompleteTextView searchField;
    public final boolean voiceEnabled;

    /**
     * @param micIcon      mic icon
     * @param searchField  search field
     * @param voiceEnabled true, if voice recognition is enabled
     */
    public SearchTextWatcher(ImageView micIcon, AutoCompleteTextView searchField, boolean voiceEnabled) {
        this.micIcon = micIcon;
        this.searchField = searchField;
        this.voiceEnabled = voiceEnabled;
    }

    /**
     * The before and after callbacks have no work; the icon is set once per change, in
     * onTextChanged.
     */
    @Override
    public final void beforeTextChanged(CharSequence query, int start, int count, int after) {
    }

    /**
     * Set icon
     */
    @Override
    public final void onTextChanged(CharSequence query, int start, int before, int count) {
        // The length is read from the field, not from query. For example, deleting the last
        // character gives length 0 and, with voice enabled, switches back to the voice icon.
        this.micIcon.setImageResource(this.searchField.getText().length() == 0 && this.voiceEnabled ? R.drawable.ic_menu_voice_search : R.drawable.ic_menu_go);
    }

    @Override
    public final void afterTextChanged(Editable query) {
    }
}
