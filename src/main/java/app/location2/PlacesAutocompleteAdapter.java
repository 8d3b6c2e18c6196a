/*
 * Adapter behind the search field's dropdown of Places autocomplete predictions. The predictions
 * list is filled from outside, through the PredictionFilter that getFilter builds around this
 * adapter. getCount, getItem and getView all read that list, so it must be set before the dropdown
 * asks for rows. Each row shows a prediction's full text. Tapping the row and tapping its image
 * hand that text to two TextClickListener variants, and the image variant is bound to the
 * activity's search text view.
 */
package app.location2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import autocomplete.PredictionFilter;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.PlacesClient;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.activities.AppMainActivity;

import java.util.List;

import listeners.TextClickListener;

public final class PlacesAutocompleteAdapter extends ArrayAdapter {
    public final AppMainActivity activity;
    public final Context context;
    public final PlacesClient placesClient;
    /**
     * Autocomplete predictions shown in the list
     */
    public List predictions;

    /**
     * @param activity reference to owning activity
     * @param context context
     */
    public PlacesAutocompleteAdapter(AppMainActivity activity, Context context) {
        super(context, R.layout.layout_list_item_autocomplete);

        this.context = context;
        this.activity = activity;

        // One Places client is created per adapter from the given context, and the Places SDK must
        // already be initialized for this call to succeed.
        this.placesClient = Places.createClient(context);
    }

    @Override
    public final int getCount() {
        // predictions must be assigned before the dropdown is first measured, because its size is
        // read without a null check.
        return this.predictions.size();
    }

    /**
     * Returns a custom filter bound to this adapter.
     */
    @Override
    public final Filter getFilter() {
        return new PredictionFilter(this);
    }

    /**
     * Returns the full text of the prediction at the given position.
     */
    @Override
    public final Object getItem(int position) {
        AutocompletePrediction item = (AutocompletePrediction) this.predictions.get(position);
        // getFullText(null) applies no style spans, so the returned string is the plain prediction
        // text.
        return item.getFullText(null).toString();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        /*
         * Places suggestions dropdown
         * Each object in the dropdown is inflated according to layout_list_item_autocomplete
         */
        String text = ((AutocompletePrediction) this.predictions.get(position)).getFullText(null).toString();

        View view = convertView;
        // A recycled row is reused as it is. Text and both listeners are rebound below, so each
        // row carries the text of its current position and not that of an earlier one.
        if (convertView == null) {
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_list_item_autocomplete, parent, false);
        }

        // Register and bind autocomplete hint to click listener.
        LinearLayout itemLayout = view.findViewById(R.id.autoCompleteTextViewLinearLayout);
        TextView hint = view.findViewById(R.id.autoCompleteTextView);
        ImageView autoCompleteImage = view.findViewById(R.id.autoCompleteImageView);

        hint.setText(text);

        itemLayout.setOnClickListener(new TextClickListener(1, this, text));

        // The search field is looked up through searchMenuItem's action view on every bind, so
        // that menu item and its action view must already exist.
        AutoCompleteTextView searchField = this.activity.searchMenuItem.getActionView().findViewById(R.id.searchTextView);
        autoCompleteImage.setOnClickListener(new TextClickListener(2, searchField, text));

        return view;
    }
}
