/*
 * Lists nearby POIs from the shared LocationDataModel and keeps the list in step with it. onResume
 * registers the fragment as a model listener and the model as a sensor listener, then fills the
 * list; onPause undoes both. The model's callbacks drive refreshPois, switch the refresh spinner
 * and turn the compass needles of the visible rows. refreshPois picks one of three display states
 * and swaps in a fresh PoiListAdapter when that state changes. Pull-to-refresh and the empty-view
 * button call requestLocation. Row clicks open details or, in landscape, hand off to a map
 * fragment, and a context menu offers actions on a row.
 */
package app.map;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.activities.ReportErroneousActivity;
import de.alratia.osmlocator.base.views.CompassView;

import app.place.Poi;
import app.place.PositionSource;
import app.place.PositionState;
import app.place.ServiceState;
import app.place.LocationOrigin;
import app.place.ResultStatus;

import app.location.DataModelListener;
import app.location.LocationDataModel;

import app.location2.MapReadyCallback;

import app.util.AppUtils;

import app.format.FormatUtils;

import icon.IconManager;

import app.state.ViewState;

import com.google.android.material.snackbar.Snackbar;

import app.config.FeatureFlags;

import compat.PermissionHelper;

import tasks.IconTask;

import java.util.ArrayList;
import java.util.List;

public class PoiListFragment extends ListFragment implements DataModelListener {

	/**
	 * The initial position model before starting a location update
	 */
	public PositionState locationStatus = new PositionState(null, 1);

	/**
	 * The SwipeRefreshLayout for updating the view
	 */
	public SwipeRefreshLayout refreshLayout;

	/**
	 * The empty View for telling the user what happens when the list is empty
	 */
	public View emptyView;

	/**
	 * The TextView for the empty View for customizing
	 */
	public TextView emptyText;

	/**
	 * The Poi for which a context menu was opened
	 */
	public Poi contextPoi = null;

	/**
	 * The Poi clicked
	 */
	public Poi clickedPoi = null;


	/**
	 * Starts (or restarts) the location lookup
	 */
	public final void requestLocation() {
		// An IconTask is started on every call, whether or not a location is available.
		final IconManager iconManager = IconManager.getInstance();
		new IconTask(iconManager, 0).execute(new Void[0]);

		final LocationDataModel dataModel = LocationDataModel.getInstance();

		// Only the state of the currently selected source is reset. Setting both status fields to
		// eUnknown keeps a previous eNetworkError or eNoPOIs result from carrying over into the
		// new lookup.
		final ViewState state = (dataModel.selectionState.source == LocationOrigin.eUserLocation) ? dataModel.userLocationModel : dataModel.searchLocationModel;
		state.status = state.previousStatus = ResultStatus.eUnknown;

		if (dataModel.hasSelectedLocation()) {
			// Clearing the search centre and items of the active source forces a fresh lookup
			// instead of reusing old results.
			final PositionSource source = dataModel.selectionState;
			if (dataModel.selectionState.source == LocationOrigin.eUserLocation) {
				dataModel.userLocationModel.searchCenter = null;
				dataModel.userLocationModel.items.clear();
			} else {
				dataModel.searchLocationModel.searchCenter = null;
				dataModel.searchLocationModel.items.clear();
			}
			// On this path the refresh spinner is left as it is; onDataReceived and
			// onLocationTypeChanged switch it.
			dataModel.startLookup(source.source);
		} else {
			// Without a selected location no lookup is started, so the pull-to-refresh spinner is
			// stopped at once.
			this.refreshLayout.setRefreshing(false);

			// Permissions are requested only when the user's own location is the source; a
			// searched location never triggers the request.
			if (!FormatUtils.hasLocationPermission(this.getContext()) && (dataModel.selectionState.source == LocationOrigin.eUserLocation)) {
				PermissionHelper.requestPermissions(this.getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 7775);
			}
		}
	}

	/**
	 * Loads the current nearby POIs into the View (has to be done at the UI thread)
	 *
	 * @param mode Shall the current list be replaced or new content can be added?
	 */
	@MainThread
	public final void refreshPois(final int mode) {
		final LocationDataModel dataModel = LocationDataModel.getInstance();

		/// reset the status if the selected location changed
		if ((this.locationStatus.position == null) || !this.locationStatus.position.equals(dataModel.selectionState)) {
			// A new PositionState starts with mode 1, which matches none of the modes 2, 3 and 4
			// below. So after a location change, whichever branch runs next installs a new empty
			// adapter. Example: switching to a searched place that has items gives mode 1, then a
			// new adapter, then mode 4.
			this.locationStatus = new PositionState(new PositionSource(dataModel.selectionState), 1);
		}
		// locationStatus.mode records which branch ran last: 4 with items, 3 with a location but
		// no items, 2 with neither. The adapter is replaced only when that branch changes, so
		// repeated refreshes in one state keep the same adapter and its rows.
		if (dataModel.hasSelectedItems()) {
			if (this.locationStatus.mode != 4) {
				this.setListAdapter(new PoiListAdapter(this, this.getContext()));
			}
			/// add the POIs to the list view
			final PoiListAdapter adapter = (PoiListAdapter) this.getListAdapter();
			final ArrayList<Poi> pois = dataModel.getSelectedItems();
			// Only mode 1 reloads the rows; any other mode keeps the existing rows and just
			// redraws. Notification is switched off so the clear and each add do not each redraw;
			// notifyDataSetChanged on an ArrayAdapter redraws once and turns automatic
			// notification back on.
			if (mode == 1) {
				adapter.setNotifyOnChange(false);
				adapter.clear();

				for (final Poi poi : pois) {
					adapter.add(poi);
				}
			}
			adapter.notifyDataSetChanged();

			this.locationStatus.mode = 4;
		} else if (dataModel.hasSelectedLocation()) {
			if (this.locationStatus.mode != 3) {
				this.setListAdapter(new PoiListAdapter(this, this.getContext()));
			}

			this.locationStatus.mode = 3;
		} else {
			if (this.locationStatus.mode != 2) {
				this.setListAdapter(new PoiListAdapter(this, this.getContext()));
			}
			this.locationStatus.mode = 2;
		}

		/// show the message for the empty list
		if (this.getListAdapter().isEmpty()) {
			if ((dataModel.selectionState.source == LocationOrigin.eUserLocation) && dataModel.searchLocationPending) {
				this.emptyText.setText(R.string.location_permission_denied_empty_text);
				this.emptyView.setVisibility(View.VISIBLE);
			} else if (dataModel.getSelectedState().status == ResultStatus.eNetworkError) {
				this.emptyText.setText(R.string.fetch_error);
				this.emptyView.setVisibility(View.VISIBLE);
			} else if (dataModel.getSelectedState().status == ResultStatus.eNoPOIs) {
				this.emptyText.setText(R.string.empty_poi_list);
				this.emptyView.setVisibility(View.VISIBLE);
			} else {
				this.emptyView.setVisibility(View.GONE);
			}
		} else {
			this.emptyView.setVisibility(View.GONE);
		}

		// On Wear, focus goes to the list when it has rows and to the empty view otherwise.
		if (AppUtils.isWearDevice(this.requireContext())) {
			if (!this.getListAdapter().isEmpty()) {
				this.getListView().requestFocus();
			} else {
				this.emptyView.requestFocus();
			}
		}
	}


	@Override
	public void onDataChanged(final int refreshMode) {
		// Refresh mode 2 keeps the current rows. Any other mode rebuilds the list.
		this.refreshPois((refreshMode == 2) ? 2 : 1);
	}

	@Override
	public void onDataReceived(@NonNull final ServiceState state) {
		// Data arriving from the model turns the refresh spinner on; onLocationTypeChanged turns
		// it off.
		this.refreshLayout.setRefreshing(true);
	}

	@Override
	public void onLocationTypeChanged(@NonNull final LocationOrigin origin) {
		this.refreshLayout.setRefreshing(false);
	}

	@Override
	public void onOrientationChanged(final float orientation) {
		/// update the visible elements
		for (int i = 0; i < this.getListView().getChildCount(); i++) {
			final CompassView compassView = this.getListView().getChildAt(i).findViewById(R.id.listItemCompassView);
			// Only rows currently laid out are children of the ListView, so only visible rows are
			// updated. A needle is redrawn only when it moves by more than 0.1; for example, an
			// azimuth of 10.0 and an orientation of 10.05 leave the view untouched.
			if ((compassView != null) && (Math.abs(compassView.azimuth - orientation) > 0.1f)) {
				compassView.azimuth = orientation;
				compassView.invalidate();
			}
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		/// set up the list view
		this.setListAdapter(new PoiListAdapter(this, this.getContext()));

		/// set up other UI elements
		this.refreshLayout.setOnRefreshListener(() -> this.requestLocation());

		// The adapter set just above has no rows yet, so on Wear the empty view takes focus here
		// until refreshPois moves it. On other devices the list gets a context menu, which is
		// never registered on Wear.
		if (!AppUtils.isWearDevice(this.requireContext())) {
			/// configure list view for interaction
			this.registerForContextMenu(this.getListView());
		} else if (!this.getListAdapter().isEmpty()) {
			// focus the list
			this.getListView().requestFocus();
		} else {
			// focus the empty view
			this.emptyView.requestFocus();
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 7776 is the request code used when the report screen is started from the context menu;
		// only a successful result shows the confirmation snackbar.
		if ((requestCode == 7776) && (resultCode == Activity.RESULT_OK)) {
			Snackbar.make(this.requireActivity().findViewById(R.id.mainCoordLayout), R.string.report_successful, Snackbar.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// Returning false, when no Poi was stored by onCreateContextMenu or the item is unknown,
		// leaves the selection to other handlers.
		if (this.contextPoi != null) {
			if (item.getItemId() == R.id.contextShowDetails) {
				AppUtils.openDetails(this.getActivity(), this.contextPoi);
				return true;
			} else if (item.getItemId() == R.id.contextReportErroneous) {
				final Intent reportIntent = new Intent(this.getContext(), ReportErroneousActivity.class);
				reportIntent.putExtra("poi", Poi.toBundle(this.contextPoi));
				this.startActivityForResult(reportIntent, 7776);
				return true;
			} else if (item.getItemId() == R.id.contextSearchInWeb) {
				AppUtils.openWebSearch(this.getActivity(), this.contextPoi);
				return true;
			} else if (item.getItemId() == R.id.contextOpenWebsite) {
				AppUtils.openWebsite(this.getActivity(), this.contextPoi);
				return true;
			} else if (item.getItemId() == R.id.contextNavigateTo) {
				AppUtils.openNavigation(this.getActivity(), this.contextPoi);
				return true;
			} else if (item.getItemId() == R.id.contextSendAddress) {
				AppUtils.shareText(this.getActivity(), this.contextPoi);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The status is read back under the same "locationUpdateStatus" key that
		// onSaveInstanceState writes. A fresh start keeps the initial status, which has no
		// position and mode 1.
		if (savedInstanceState != null) {
			/// restore the location status from the parameters
			this.locationStatus = PositionState.fromBundle(savedInstanceState.getBundle("locationUpdateStatus"));
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		/// get the Poi at the selected position
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final ListView listView = this.requireView().findViewById(android.R.id.list);
		// The Poi is stored so onContextItemSelected, which receives only the menu item, can act
		// on the row that was long-pressed.
		this.contextPoi = (Poi) listView.getItemAtPosition(info.position);

		/// create the context menu
		final MenuInflater inflater = this.requireActivity().getMenuInflater();
		inflater.inflate(R.menu.menu_context_listview, menu);
		// The website entry is visible only when the feature flag allows it and the Poi has a
		// non-empty website.
		menu.findItem(R.id.contextOpenWebsite).setVisible(FeatureFlags.getInstance().websiteEnabled && !this.contextPoi.website.isEmpty());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		/// use this view for creating the fragment
		final View view = inflater.inflate(R.layout.layout_fragment_poi_list, container, false);

		this.refreshLayout = view.findViewById(R.id.swipeContainer);

		this.emptyView = view.findViewById(R.id.emptyView);
		this.emptyText = view.findViewById(R.id.emptyTextView);
		final FloatingActionButton emptyFAB = view.findViewById(R.id.emptyFAB);
		// The empty view's button starts the same lookup as a pull-to-refresh.
		emptyFAB.setOnClickListener(v -> PoiListFragment.this.requestLocation());

		if (AppUtils.isWearDevice(this.requireContext())) {
			final ListView listView = view.findViewById(android.R.id.list);
			// On Wear a header row is added; a header added this way carries no data, so tapping
			// it yields a null item in onListItemClick.
			final TextView headerView = (TextView) this.getLayoutInflater().inflate(R.layout.layout_wear_header, null);
			headerView.setText(R.string.nearby);
			listView.addHeaderView(headerView);

			if (this.requireContext().getResources().getConfiguration().isScreenRound()) {
				// add bottom padding to the list on round screens
				listView.setPadding(0, 0, 0, (int) FormatUtils.dpToPx(this.requireContext(), 50));
				// With clipping off, rows scroll into the 50 dp bottom padding instead of being
				// cut off at it.
				listView.setClipToPadding(false);
			}

			// pad the empty view content and the empty view
			final View emptyViewContent = view.findViewById(R.id.emptyViewContent);
			emptyViewContent.setPadding(emptyViewContent.getPaddingLeft(), emptyViewContent.getPaddingTop(), emptyViewContent.getPaddingRight(), (int) FormatUtils.dpToPx(this.requireContext(), 40));
			this.emptyView.setPadding(0, (int) FormatUtils.dpToPx(this.requireContext(), 58), 0, 0);
		}

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		final LocationDataModel dataModel = LocationDataModel.getInstance();
		// Both registrations made in onResume are undone here, so while paused the model gets no
		// sensor updates and does not call this fragment.
		dataModel.sensorManager.unregisterListener(dataModel);
		LocationDataModel.getInstance().listeners.remove(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		LocationDataModel.getInstance().listeners.add(this);

		final LocationDataModel dataModel = LocationDataModel.getInstance();
		// The field is true only if both sensors register. Because of the &&, the accelerometer is
		// not registered at all when the magnetic field sensor fails.
		dataModel.userLocationPending = dataModel.sensorManager.registerListener(dataModel, dataModel.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI) && dataModel.sensorManager.registerListener(dataModel, dataModel.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);

		// Mode 1 rebuilds the rows, since model changes made during the pause were not delivered
		// to this fragment.
		this.refreshPois(1);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		/// store the search state in the parameters
		outState.putBundle("locationUpdateStatus", PositionState.toBundle(this.locationStatus));
	}

	@Override
	public void onListItemClick(@NonNull final ListView l, @NonNull final View v, final int position, final long id) {
		final ListView listView = this.requireView().findViewById(android.R.id.list);
		this.clickedPoi = (Poi) listView.getItemAtPosition(position);
		// The null check skips taps on the Wear header, whose item is null.
		if (this.clickedPoi != null) {
			// In landscape on a non-Wear device, and unless the package name contains
			// "knowledgelocator", no details screen opens. Instead each MapFragment among the
			// activity's fragments is asked for its map asynchronously, with a MapReadyCallback
			// built from this fragment.
			if ((this.requireContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) && !AppUtils.isWearDevice(this.requireContext()) && !this.requireContext().getPackageName().contains("knowledgelocator")) {
				for (final Fragment fragment : this.requireActivity().getSupportFragmentManager().getFragments()) {
					if (fragment instanceof MapFragment) {
						((MapFragment) fragment).mapView.getMapAsync(new MapReadyCallback(this, 1));
					}
				}
			} else {
				AppUtils.openDetails(this.getActivity(), this.clickedPoi);
			}
		}
	}

}
