package listeners;

import android.view.View;
import android.widget.AutoCompleteTextView;

import app.location2.PlacesAutocompleteAdapter;

import de.alratia.osmlocator.base.activities.AppMainActivity;

/**
 * Click on a place suggestion; {@code mode} selects what happens with its text.
 */
public final class TextClickListener implements View.OnClickListener {
    public final int mode;
    public final Object host;
    public final String text;

    /**
     * @param mode 1: search at the suggestion (host: the adapter), 2: copy it into the search
     *             field to go on typing (host: the field)
     */
    public TextClickListener(int mode, Object host, String text) {
        this.mode = mode;
        this.host = host;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 1: {
                AppMainActivity main = ((PlacesAutocompleteAdapter) this.host).activity;
                // The text is searched before collapsing, because collapsing clears the field.
                main.geocodeAddress(this.text);
                main.searchMenuItem.collapseActionView();
                return;
            }
            case 2: {
                AutoCompleteTextView searchField = (AutoCompleteTextView) this.host;
                searchField.setText(this.text);
                searchField.setSelection(this.text.length());
                return;
            }
        }
    }
}
