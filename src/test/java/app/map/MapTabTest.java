/*
 * Drives the map tab of the main screen: openMapTab switches the view pager to page 1 and finds
 * the MapFragment, and the tests read its markers, mapHost camera and buttons. centreOf recomputes
 * where the camera should be, the middle of the box spanning the position and the given POIs, and
 * assertAt compares two points to within 1e-6 degrees. MapUtils.cache, cleared in setUp, fills
 * with marker images drawn with names, which shows whether wide markers are on.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.location.LocationDataModel;
import app.place.LocationOrigin;
import app.place.Poi;
import app.util.MapUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.activities.AppDetailsActivity;
import de.alratia.osmlocator.base.activities.AppMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.OverpassServer;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class MapTabTest {
    OverpassServer overpass;

    @Before
    public void setUp() throws Exception {
        overpass = OverpassServer.start(18231);
        // The cache is static, so without clearing it here one test's marker images would count in
        // the next.
        MapUtils.cache.clear();
    }

    @After
    public void tearDown() {
        overpass.stop();
    }

    /** Opens the map tab of the main screen. */
    static MapFragment openMapTab(AppMainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // settle lets the pager create the page's fragment before the search below.
        TestApp.settle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MapFragment) {
                return (MapFragment) fragment;
            }
        }
        throw new AssertionError("no map tab");
    }

    /** The centre of the box around the position and the POIs. */
    static LatLng centreOf(double lat, double lon, List<Poi> pois) {
        // The box starts as the position alone, so with no POIs the centre is the position itself.
        double south = lat, north = lat, west = lon, east = lon;
        for (Poi poi : pois) {
            south = Math.min(south, poi.fix.location.getLatitude());
            north = Math.max(north, poi.fix.location.getLatitude());
            west = Math.min(west, poi.fix.location.getLongitude());
            east = Math.max(east, poi.fix.location.getLongitude());
        }
        // Example: a position at latitude 52.52 and POIs between 52.50 and 52.53 give (52.50 +
        // 52.53) / 2 = 52.515; longitudes work alike.
        return new LatLng((south + north) / 2, (west + east) / 2);
    }

    static void assertAt(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-6);
        assertEquals(expected.longitude, actual.longitude, 1e-6);
    }

    static ArrayList<Poi> listed() {
        return LocationDataModel.getInstance().getSelectedItems();
    }

    @Test
    public void markersShowTheNearbyPoisAroundTheNearestFiveAndOpenTheirDetails() {
        TestApp.placeDevice(52.5200, 13.4050);
        AppMainActivity activity = TestApp.startMain();
        MapFragment map = openMapTab(activity);

        TreeSet<String> titles = new TreeSet<>();
        Marker totalEnergies = null;
        for (Marker marker : map.markers) {
            // Titles and positions go into sorted sets, so marker order doesn't matter, but each
            // title and position pair counts once.
            titles.add(marker.getTitle() + " " + marker.getPosition());
            // The marker is found by its snippet, the two-line address of the nearest station.
            if (marker.getSnippet().startsWith("Prenzlauer Allee 1\n10405 Berlin")) {
                totalEnergies = marker;
            }
        }
        TreeSet<String> pois = new TreeSet<>();
        for (Poi poi : listed()) {
            pois.add(poi.key + " " + poi.fix.toLatLng());
        }
        assertEquals(10, titles.size());
        assertEquals(pois, titles);
        // The camera fits only the position and the five nearest POIs, though all ten have
        // markers.
        assertAt(centreOf(52.5200, 13.4050, listed().subList(0, 5)), map.mapHost.getCameraPosition().target);
        // the position is the map's my-location point
        assertEquals(52.5200, map.mapHost.getMyLocation().getLatitude(), 1e-9);
        assertEquals(13.4050, map.mapHost.getMyLocation().getLongitude(), 1e-9);

        // the user taps the marker and then its info window
        totalEnergies.showInfoWindow();
        // The shown info window is the map view's last child.
        View infoWindow = map.mapView.getChildAt(map.mapView.getChildCount() - 1);
        assertTrue(infoWindow.isShown());
        infoWindow.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(totalEnergies.getPosition(), Poi.fromBundle(details.getBundleExtra("poi")).fix.toLatLng());
    }

    @Test
    public void searchHereSearchesAtTheMapCentreAndResetFitsTheMapAgain() {
        TestApp.placeDevice(52.5200, 13.4050);
        AppMainActivity activity = TestApp.startMain();
        MapFragment map = openMapTab(activity);

        // the user drags the map westwards and searches there
        TestApp.drag(map.mapView, 400, 0);
        // Dragging 400 px to the right moves the camera west of 13.37, below the position's
        // 13.405.
        LatLng centre = map.mapHost.getCameraPosition().target;
        assertTrue(centre.longitude < 13.37);
        map.searchButton.performClick();
        TestApp.settle();
        LocationDataModel model = LocationDataModel.getInstance();
        // Search here makes the camera centre the selected location and marks its source as a
        // search location.
        assertEquals(LocationOrigin.eSearchLocation, model.selectionState.source);
        assertAt(centre, model.getSelectedLocation().toLatLng());
        assertTrue(TestApp.listRows(activity).get(0).startsWith("Aral|Kurfürstenstraße 130|"));
        assertEquals(listed().size(), map.markers.size());
        // The camera refits around the new centre and its five nearest POIs.
        LatLng fitted = centreOf(centre.latitude, centre.longitude, listed().subList(0, 5));
        assertAt(fitted, map.mapHost.getCameraPosition().target);

        TestApp.drag(map.mapView, 0, 200);
        // After another drag, reset returns to the same fitted view, not to the device position.
        map.resetButton.performClick();
        TestApp.settle();
        assertAt(fitted, map.mapHost.getCameraPosition().target);
    }

    @Test
    public void layerAndMarkersButtonsSwitchTheMapAndAreRememberedForTheMapTabOnly() {
        TestApp.placeDevice(52.5200, 13.4050);
        AppMainActivity activity = TestApp.startMain();
        MapFragment map = openMapTab(activity);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapHost.getMapType());
        map.layerButton.performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapHost.getMapType());

        // the markers button shows once the user has moved the map
        assertEquals(View.GONE, map.markersButton.getVisibility());
        TestApp.drag(map.mapView, 50, 50);
        assertEquals(View.VISIBLE, map.markersButton.getVisibility());
        // Dragging alone draws no wide marker images.
        assertTrue(MapUtils.cache.isEmpty());
        map.markersButton.performClick();
        // wide markers: each marker's image is drawn with its name
        TreeSet<String> wide = new TreeSet<>();
        for (String key : MapUtils.cache.keySet()) {
            // Each cache key holds the marker's name after its first line break; the names must
            // match the marker titles one for one.
            wide.add(key.substring(key.indexOf('\n') + 1));
        }
        TreeSet<String> names = new TreeSet<>();
        for (Marker marker : map.markers) {
            names.add(marker.getTitle());
        }
        assertEquals(names, wide);

        // a new start keeps the map tab's layer and markers; the details map has its own layer
        MapUtils.cache.clear();
        // With the cache cleared first, the new start's redraw of one image per name shows that
        // the wide markers were remembered.
        MapFragment again = openMapTab(TestApp.startMain());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, again.mapHost.getMapType());
        assertEquals(names.size(), MapUtils.cache.size());
        again.markers.get(0).showInfoWindow();
        again.mapView.getChildAt(again.mapView.getChildCount() - 1).performClick();
        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class,
                shadowOf(again.requireActivity()).getNextStartedActivity()).setup().get();
        TestApp.settle();
        // The details activity's first fragment is its own map, which starts on the normal layer
        // although the map tab uses hybrid.
        PoiMapFragment detailsMap = (PoiMapFragment) details.getSupportFragmentManager().getFragments().get(0);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, detailsMap.mapHost.getMapType());
    }
}
