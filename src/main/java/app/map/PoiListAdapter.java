package app.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import de.alratia.fuellocator.R;

import app.place.Poi;

import app.maps.MapHelper;

/**
 * Adapter class for POI lists
 */
public final class PoiListAdapter extends ArrayAdapter<Poi> {

	/**
	 * The fragment the list is created for
	 */
	public final PoiListFragment fragment;


	/**
	 * Default constructor for a {@link PoiListAdapter}
	 *
	 * @param owner   The fragment the list is created for
	 * @param context The Context to use
	 */
	public PoiListAdapter(@NonNull final PoiListFragment owner, @NonNull final Context context) {
		super(context, R.layout.layout_list_item_poi);
		this.fragment = owner;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final Poi poi = this.getItem(position);

		// reuse views
		View rowView = convertView;
		// A row is inflated only when the list offers no recycled one.
		if (rowView == null) {
			final LayoutInflater inflater = (LayoutInflater) this.fragment.requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.layout_list_item_poi, parent, false);
		}

		// Every row, recycled or new, is bound again to the Poi at this position.
		MapHelper.bindListItem(this.getContext(), 1, rowView, poi);
		return rowView;
	}

}
