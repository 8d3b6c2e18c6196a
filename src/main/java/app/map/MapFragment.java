/*
 * Keeps the map's markers, camera and buttons in step with the selection held by the
 * LocationDataModel singleton. The fragment joins the model's listeners on resume and leaves them
 * on pause, and setup, resume, data changes, marker toggles and resets all run updateMap.
 * updateMap picks one of three states from the selection (items selected, only a location,
 * nothing) and records it in locationState.mode, so the camera is moved and the map cleared only
 * when a state is entered. locationState is carried across recreation in the saved instance
 * bundle, and pendingRefresh is shared with the MapCallback camera listeners.
 */
package app.map;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.activities.AppMainActivity;

import app.config.ConfigManager;
import app.util.AppUtils;
import app.infowindow.MarkerInfoAdapter;
import app.location.DataModelListener;
import app.location.LocationDataModel;
import app.maps.MapHelper;
import app.place.Address;
import app.place.LocationFix;
import app.place.LocationOrigin;
import app.place.Poi;
import app.place.PositionSource;
import app.place.PositionState;
import app.place.ServiceState;
import app.format.FormatUtils;
import app.util.MapUtils;
import app.util.MarkerInfoClickHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import listeners.ActivityCallbacks;

public class MapFragment extends BaseMapFragment implements DataModelListener
{
	/**
	 * Markers that updateMap has put on the map, matched against the selected items on each update
	 * and emptied whenever the map is cleared.
	 */
	public final ArrayList<Marker> markers = new ArrayList<>();

	/**
	 * Mode 1 matches none of the states updateMap sets (2, 3, 4), so the first update always moves
	 * the camera.
	 */
	public PositionState locationState = new PositionState(null, 1);
	/**
	 * Set by MapCallback when a user gesture starts a camera move and cleared when the camera is
	 * idle again.
	 */
	public boolean pendingRefresh = false;
	public ActivityCallbacks activityRef = null;

	@Override
	public final void onDataChanged(int refreshMode)
	{
		updateMap();
	}

	@Override
	public final void onOrientationChanged(float orientation)
	{
	}

	@Override
	public final void onDataReceived(ServiceState serviceState)
	{
	}

	@Override
	public final void onLocationTypeChanged(LocationOrigin oldSource)
	{
	}

	@Override
	public final int getMapMode()
	{
		return 1;
	}

	@Override
	public final void setUpMap()
	{
		if (AppUtils.isWearDevice(requireContext()))
		{
			// On watches the rotary input zooms the map; the camera listeners below are only
			// attached on other devices.
			mapView.setOnGenericMotionListener(new ScrollZoomListener(this));
		}
		if (!AppUtils.isWearDevice(requireContext()))
		{
			// The camera callbacks are registered directly on the map
			MapCallback moveStartedCallback = new MapCallback(this);
			mapHost.setOnCameraMoveStartedListener(moveStartedCallback);
			MapCallback idleCallback = new MapCallback(this);
			mapHost.setOnCameraIdleListener(idleCallback);
		}
		Context context = getContext();
		// Watches use the click handler through mapHost. Other devices register both an info
		// window adapter and a click listener on the map.
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH))
		{
			mapHost.setOnInfoWindowClickListener(new MarkerInfoClickHandler(context));
		}
		else
		{
			MarkerInfoAdapter infoAdapter = new MarkerInfoAdapter(context);
			mapHost.setInfoWindowAdapter(infoAdapter);
			MarkerInfoClickHandler clickHandler = new MarkerInfoClickHandler(context);
			mapHost.setOnInfoWindowClickListener(clickHandler);
		}
		// The data model supplies the map's location source.
		mapHost.setLocationSource(LocationDataModel.getInstance());
		mapHost.getUiSettings().setMapToolbarEnabled(false);
		// updateMap returns at once while mapHost is null, so the first real update runs here once
		// the map is set up.
		updateMap();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			// Restores the saved position and mode, so a recreated fragment does not move the
			// camera again for the same selection.
			locationState = PositionState.fromBundle(savedInstanceState.getBundle("locationUpdateStatus"));
		}
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		// Removal here pairs with the add in onResume, so a paused fragment gets no data
		// callbacks.
		LocationDataModel.getInstance().listeners.remove(this);
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		LocationDataModel.getInstance().listeners.add(this);
		// The search button is hidden on watches and whenever generic icons are not used.
		searchButton.setVisibility(AppUtils.isWearDevice(requireContext()) || !MapHelper.useGenericIcons(requireContext()) ? View.GONE : View.VISIBLE);
		updateMap();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBundle("locationUpdateStatus", PositionState.toBundle(locationState));
	}

	@Override
	public final void toggleMarkers()
	{
		super.toggleMarkers();
		updateMap();
	}

	@Override
	public final void onResetMap()
	{
		// Mode 1 differs from every state mode, so the next update repositions the camera in
		// whichever branch it takes.
		locationState.mode = 1;
		updateMap();
	}

	@Override
	public final void onSearchHere()
	{
		if (mapHost != null)
		{
			if (activityRef != null)
			{
				AppMainActivity activity = (AppMainActivity) activityRef.host;
				// The popup is shown only when activityRef is set and the purchase state is 1. The
				// search itself runs either way.
				if (ConfigManager.getInstance().getPurchaseState() == 1)
				{
					InterstitialAd popup = activity.interstitialAd;
					if (popup != null)
					{
						popup.show(activity);
					}
				}
			}
			final LocationDataModel locationDataModel = LocationDataModel.getInstance();
			// The search point is the camera's current centre, given with an empty address.
			final LatLng center = mapHost.getCameraPosition().target;
			final Location location = new Location("map");
			location.setLatitude(center.latitude);
			location.setLongitude(center.longitude);
			locationDataModel.setSearchLocation(new LocationFix(location, new Address()), true);
		}
	}

	public final void updateMap()
	{
		if (mapHost != null)
		{
			MapUtils.prepareMap(mapHost);
			resetButton.setImageResource(LocationDataModel.getInstance().selectionState.source == LocationOrigin.eUserLocation ? R.drawable.ic_fab_reset_map_ul : R.drawable.ic_fab_reset_map_sl);
			MapUtils.applyMapMode(mapHost, 1, getContext());
			MapUtils.applyMapSettings(mapHost, getContext());
			// A new or changed selection resets the state to mode 1 and hides the markers button
			// until a user gesture shows it again.
			if ((locationState.position == null) || !locationState.position.equals(LocationDataModel.getInstance().selectionState))
			{
				locationState = new PositionState(new PositionSource(LocationDataModel.getInstance().selectionState), 1);
				markersButton.setVisibility(View.GONE);
			}
			if (LocationDataModel.getInstance().hasSelectedItems())
			{
				if (locationState.mode != 4)
				{
					// Frames the selected location together with at most the first five items,
					// with 25dp padding; with 12 items subList(0, 5) is used, with 3 items all 3.
					MapUtils.fitCamera(2, mapHost, requireView(), LocationDataModel.getInstance().getSelectedLocation(), LocationDataModel.getInstance().getSelectedItems().subList(0, Math.min(LocationDataModel.getInstance().getSelectedItems().size(), 5)), (int) FormatUtils.dpToPx(requireContext(), 25.0F));
				}
				// An existing marker is kept when both its position and its title equal a POI's
				// fix and key; its icon and snippet are refreshed and that POI leaves the set so
				// it is not added twice. Markers with no match are removed from the map and the
				// list, and the POIs left in the set get new markers.
				HashSet<Poi> newLocations = new HashSet<>(LocationDataModel.getInstance().getSelectedItems());
				outerLoop:
				for (Iterator<Marker> it = markers.iterator(); it.hasNext(); )
				{
					final Marker marker = it.next();
					for (Poi location : newLocations)
					{
						LatLng position = marker.getPosition();
						if (position.equals(location.fix.toLatLng()) && (marker.getTitle() != null) && (marker.getTitle().equals(location.key)))
						{
							BitmapDescriptor icon = MapUtils.createMarkerIcon(getContext(), 1, location);
							marker.setIcon(icon);
							String snippet = FormatUtils.join("\n", location.getFields(1)).toString();
							marker.setSnippet(snippet);
							newLocations.remove(location);
							continue outerLoop;
						}
					}
					marker.remove();
					it.remove();
				}
				for (Poi location : newLocations)
				{
					final Marker marker = MapUtils.addMarker(requireContext(), mapHost, 1, location);
					// Only markers that were actually created are tracked.
					if (marker != null)
					{
						markers.add(marker);
					}
				}
				// Later updates for the same selection keep the user's camera but still refresh
				// the markers.
				locationState.mode = 4;
			}
			else if (LocationDataModel.getInstance().hasSelectedLocation())
			{
				if (locationState.mode != 3)
				{
					mapHost.moveCamera(CameraUpdateFactory.newLatLngZoom(LocationDataModel.getInstance().getSelectedLocation().toLatLng(), MapUtils.POI_ZOOM));
					mapHost.clear();
					markers.clear();
				}
				locationState.mode = 3;
			}
			else
			{
				if (locationState.mode != 2)
				{
					// With nothing selected the camera shows the whole world around latitude 0,
					// longitude 0 at zoom 2.
					mapHost.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0.0d, 0.0d), 2.0F));
					mapHost.clear();
					markers.clear();
				}
				locationState.mode = 2;
			}
		}
	}
}
