package app.map;

import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;

import de.alratia.fuellocator.R;

import app.maps.MapHelper;

/**
 * Listener for a click on any button from a map
 */
@SuppressWarnings("JavaDoc") // those constants are only containers
public final class MapButtonListener implements View.OnClickListener {

	/// the different actions to perform
	static final int ACTION_MARKERS = 0;

	static final int ACTION_RESET = 1;

	static final int ACTION_LAYER = 2;

	static final int ACTION_SEARCH = 3;


	/**
	 * The action to perform
	 */
	public final int action;

	/**
	 * The fragment the listener is working for
	 */
	public final BaseMapFragment fragment;


	/**
	 * Default constructor for the {@link MapButtonListener}
	 *
	 * @param action the action to perform
	 */
	@MainThread
	public MapButtonListener(@NonNull final BaseMapFragment fragment, final int action) {
		this.action = action;
		this.fragment = fragment;
	}

	@MainThread
	@Override
	public void onClick(final View v) {
		// Any action value not listed falls through to the search action.
		switch (this.action) {
			case ACTION_MARKERS:
				this.fragment.toggleMarkers();
				break;
			case ACTION_RESET:
				this.fragment.onResetMap();
				break;
			case ACTION_LAYER:
				// The layer toggle does nothing until onMapReady has delivered the map.
				if (this.fragment.mapHost != null) {
					// The icon always shows the layer a click would switch to. The satellite
					// preference is stored per map mode.
					if (MapHelper.isSatelliteMap(this.fragment.getContext(), this.fragment.getMapMode())) {
						this.fragment.mapHost.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						this.fragment.layerButton.setImageResource(R.drawable.ic_fab_satellite);
						MapHelper.setSatelliteMap(this.fragment.getContext(), this.fragment.getMapMode(), false);
					} else {
						this.fragment.mapHost.setMapType(GoogleMap.MAP_TYPE_HYBRID);
						this.fragment.layerButton.setImageResource(R.drawable.ic_fab_map);
						MapHelper.setSatelliteMap(this.fragment.getContext(), this.fragment.getMapMode(), true);
					}
				}
				break;
			case ACTION_SEARCH:
			default:
				this.fragment.onSearchHere();
				break;
		}
	}

}
