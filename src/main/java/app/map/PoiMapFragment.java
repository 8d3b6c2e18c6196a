package app.map;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.place.Poi;

import app.location.LocationDataModel;

import app.format.FormatUtils;
import app.util.MapUtils;

import java.util.ArrayList;

/**
 * Fragment for a map visualization of the current location for POI details
 */
public class PoiMapFragment extends BaseMapFragment {

	/**
	 * The current POI to show detailed information for
	 */
	public Poi poi;


	/**
	 * Default constructor for a PoiMapFragment
	 */
	public PoiMapFragment() {
		super();

		// poi stays null until onViewCreated reads it from the arguments. setUpMap and loadPois
		// use it.
		this.poi = null;
	}


	@Override
	public final int getMapMode() {
		return 2;
	}

	@Override
	public final void setUpMap() {
		// set up the map
		MapUtils.initMapView(this.mapView);

		/// configure the map
		this.mapHost.setLocationSource(LocationDataModel.getInstance());
		MapUtils.prepareMap(this.mapHost);
		this.mapHost.getUiSettings().setMapToolbarEnabled(false);
		MapUtils.applyMapMode(this.mapHost, this.getMapMode(), this.getContext());
		MapUtils.applyMapSettings(this.mapHost, this.getContext());

		/// add map POI
		MapUtils.addMarker(this.requireContext(), this.mapHost, this.getMapMode(), this.poi);

		MapUtils.selectPoi(this.mapHost, this.poi);

		if (LocationDataModel.getInstance().hasSelectedLocation()) {
			// The first draw uses mode 1, while a reset uses mode 2. loadPois passes the value on
			// to fitCamera.
			this.loadPois(1);
		}
	}

	@Override
	public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
		// remove unnecessary and useless buttons for this display mode
		this.markersButton.setVisibility(View.GONE);

		/// extract parameters from the arguments
		this.poi = Poi.fromBundle(this.requireArguments().getBundle("poi"));
	}

	@Override
	public void onResetMap() {
		// There is nothing to redraw before the map is ready or while no location is selected.
		if ((this.mapHost != null) && LocationDataModel.getInstance().hasSelectedLocation()) {
			this.loadPois(2);
		}
	}

	/**
	 * Load the POIs into the current map
	 *
	 * @param mapMode The mode of the map to operate on
	 */
	public final void loadPois(final int mapMode) {
		final ArrayList<Poi> pois = new ArrayList<>();
		pois.add(this.poi);

		// The map shows only this one POI. 50 dp, converted to pixels, is passed to fitCamera.
		MapUtils.fitCamera(mapMode, this.mapHost, this.mapView, LocationDataModel.getInstance().getSelectedLocation(), pois, (int) FormatUtils.dpToPx(this.requireContext(), 50.0F));
	}

}
