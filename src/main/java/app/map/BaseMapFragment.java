package app.map;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.alratia.fuellocator.R;

import app.format.FormatUtils;
import app.util.MapUtils;

import app.maps.MapHelper;

import app.util.AppUtils;

import app.location.LocationDataModel;

import app.place.LocationOrigin;

/**
 * Base class for a MapView with marker, layer, reset and search buttons. Subclasses supply the map
 * mode, which keys the stored marker and layer preferences. They also set up the map once it is
 * ready.
 */
public abstract class BaseMapFragment extends Fragment implements OnMapReadyCallback {

	/**
	 * Determine the selected map mode (from the derived classes)
	 *
	 * @return the current mode to operate on the map
	 */
	public abstract int getMapMode();

	/**
	 * Set up the map for the current fragment
	 */
	public abstract void setUpMap();


	/**
	 * The FloatingActionButton for activating wide/narrow markers
	 */
	public FloatingActionButton markersButton;

	/**
	 * The FloatingActionButton for activating maps/satellite
	 */
	public FloatingActionButton layerButton;

	/**
	 * The FloatingActionButton for resetting the map position
	 */
	public FloatingActionButton resetButton;

	/**
	 * The ExtendedFloatingActionButton for searching POIs in the current map view
	 */
	public ExtendedFloatingActionButton searchButton;

	/**
	 * The MapView derived from the fragment layout
	 */
	public MapView mapView;

	/**
	 * The map delivered by the MapView
	 */
	public GoogleMap mapHost;


	@Override
	public void onDestroy() {
		// mapView is assigned in onCreateView, so the view must have been created before this
		// runs.
		this.mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		if (this.mapView != null) {
			this.mapView.onLowMemory();
		}
	}

	@Override
	public void onMapReady(@NonNull final GoogleMap host) {
		// mapHost stays null until this callback. Button handlers check it before they touch the
		// map.
		this.mapHost = host;
		this.setUpMap();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		/// use this view for creating the fragment
		final View view = inflater.inflate(R.layout.layout_fragment_poi_base_map, container, false);

		/// set up the map
		this.mapView = view.findViewById(R.id.mapView);
		// A MapView needs the fragment lifecycle calls forwarded to it, and onCreate must come
		// before getMapAsync.
		this.mapView.onCreate(savedInstanceState);
		this.mapView.getMapAsync(this);

		this.markersButton = view.findViewById(R.id.fabChangeMarkers);
		this.layerButton = view.findViewById(R.id.fabChangeLayer);
		this.resetButton = view.findViewById(R.id.fabResetMap);
		this.searchButton = view.findViewById(R.id.fabSearchHere);

		// The icons show the state a click switches to: narrow while wide markers are on, and map
		// while satellite is on.
		this.markersButton.setImageResource(MapHelper.isWideMapMarkers(this.getContext(), this.getMapMode()) ? R.drawable.ic_fab_marker_narrow : R.drawable.ic_fab_marker_wide);
		this.markersButton.setOnClickListener(new MapButtonListener(this, MapButtonListener.ACTION_MARKERS));
		this.resetButton.setOnClickListener(new MapButtonListener(this, MapButtonListener.ACTION_RESET));
		this.layerButton.setImageResource(MapHelper.isSatelliteMap(this.getContext(), this.getMapMode()) ? R.drawable.ic_fab_map : R.drawable.ic_fab_satellite);
		this.layerButton.setOnClickListener(new MapButtonListener(this, MapButtonListener.ACTION_LAYER));
		this.searchButton.setOnClickListener(new MapButtonListener(this, MapButtonListener.ACTION_SEARCH));

		// move the buttons to the bottom center and hide the marker and layer buttons on Wear
		if (AppUtils.isWearDevice(this.requireContext())) {
			final FrameLayout.LayoutParams fabLP = (FrameLayout.LayoutParams) view.findViewById(R.id.fabLayout).getLayoutParams();
			// 8 dp of bottom margin, converted to pixels for the device density.
			fabLP.setMargins(0, 0, 0, (int) FormatUtils.dpToPx(this.requireContext(), 8.0F));
			fabLP.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			this.markersButton.setVisibility(View.GONE);
			this.layerButton.setVisibility(View.GONE);
		}

		MapUtils.initMapView(this.mapView);

		return view;
	}

	@Override
	public void onPause() {
		this.mapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The reset icon is chosen on every resume because the location source may have changed
		// while paused.
		this.mapView.onResume();

		// choose the reset button icon for the current location source
		this.resetButton.setImageResource(LocationDataModel.getInstance().selectionState.source == LocationOrigin.eUserLocation ? R.drawable.ic_fab_reset_map_ul : R.drawable.ic_fab_reset_map_sl);
	}

	@Override
	public void onSaveInstanceState(@NonNull final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The MapView saves its own state into the same Bundle.
		this.mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		this.mapView.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		this.mapView.onStop();
	}

	/**
	 * Switches between wide and narrow map markers
	 */
	public void toggleMarkers() {
		if (MapHelper.isWideMapMarkers(this.getContext(), this.getMapMode())) {
			this.markersButton.setImageResource(R.drawable.ic_fab_marker_wide);
			MapHelper.setWideMapMarkers(this.getContext(), this.getMapMode(), false);
		} else {
			this.markersButton.setImageResource(R.drawable.ic_fab_marker_narrow);
			MapHelper.setWideMapMarkers(this.getContext(), this.getMapMode(), true);
		}
	}

	/**
	 * Called when the fragment has to jump back to the default map position and zoom level
	 */
	public void onResetMap() {
		/* to be implemented by derived classes */
	}

	/**
	 * Called when the fragment shall search its POIs for the current map view
	 */
	public void onSearchHere() {
		/* to be implemented by derived classes */
	}

}
