/*
 * Lists the labels in single-line rows and keeps a second array of values that share the same
 * indices.
 */
package app.location2;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Mapping string arrays to list values
 */
public final class StringArrayAdapter extends ArrayAdapter<String> {
	/**
	 * values[i] belongs to labels[i]. The two lengths are not checked against each other.
	 */
	public final String[] values;

	public StringArrayAdapter(Context context, String[] labels, String[] values) {
		super(context, android.R.layout.simple_list_item_1, labels);
		this.values = values;
	}
}
