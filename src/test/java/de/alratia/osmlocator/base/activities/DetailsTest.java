/*
 * Exercises the details screen opened from the main list. openDetails finds a row by address, taps
 * it and builds AppDetailsActivity from the intent the main activity started; click taps a button
 * and returns the intent it starts. Place data comes from OverpassServer and images from
 * MapillaryServer, both started in setUp and stopped in tearDown. The tests check the row, the map
 * tab's camera, the image viewer page and the intents of the search, website and directions
 * buttons. In landscape, a tap moves the map beside the list instead.
 */
package de.alratia.osmlocator.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.map.MapFragment;
import app.map.PoiMapFragment;
import app.place.Poi;

import com.google.android.gms.maps.model.LatLng;

import de.alratia.fuellocator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import stubserver.MapillaryServer;
import stubserver.OverpassServer;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    OverpassServer overpass;
    MapillaryServer mapillary;

    @Before
    public void setUp() throws Exception {
        overpass = OverpassServer.start(18231);
        mapillary = MapillaryServer.start(18233);
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // Registers a magnetic-field sensor and an accelerometer, which the shadow sensor manager
        // otherwise lacks; the row's compass view is checked as visible below.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void tearDown() {
        overpass.stop();
        mapillary.stop();
    }

    /** Taps the list row of the POI at the address and opens the details screen it starts. */
    static AppDetailsActivity openDetails(AppMainActivity main, String street) {
        ListView list = main.findViewById(android.R.id.list);
        // Every row whose address contains the text is clicked, but getNextStartedActivity returns
        // the first intent started, so the text should match a single row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Poi) list.getAdapter().getItem(i)).fix.address.toString().contains(street)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AppDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the activity is built from it and taken
        // through setup, and settle lets its loading finish.
        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class, intent).setup().get();
        TestApp.settle();
        return details;
    }

    static Intent click(AppDetailsActivity details, int button) {
        details.findViewById(button).performClick();
        // Null when the tap started no activity.
        return shadowOf(details).getNextStartedActivity();
    }

    @Test
    public void detailsShowTheRowTheMapTheNearestImageAndOfferSearchWebsiteAndDirections() {
        TestApp.placeDevice(52.5200, 13.4050);
        AppDetailsActivity details = openDetails(TestApp.startMain(), "Prenzlauer Allee 1");

        View row = details.findViewById(R.id.poiDetailsListItem);
        assertTrue(((TextView) row.findViewById(R.id.listItemTextView)).getText().toString()
                .startsWith("TotalEnergies\nPrenzlauer Allee 1\n10405 Berlin"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.listItemCompassView).getVisibility());

        // the map tab: the POI beside the position
        PoiMapFragment map = (PoiMapFragment) details.getSupportFragmentManager().getFragments().get(0);
        LatLng target = map.mapHost.getCameraPosition().target;
        // The camera centres halfway between device and POI: (52.5200 + 52.52947) / 2 = 52.524735.
        assertEquals((52.5200 + 52.52947) / 2, target.latitude, 1e-6);
        assertEquals((13.4050 + 13.41498) / 2, target.longitude, 1e-6);

        // the images tab: the viewer shows the image nearest to the POI
        ((ViewPager) details.findViewById(R.id.viewPager)).setCurrentItem(1);
        TestApp.settle();
        WebView viewer = details.findViewById(R.id.mapillaryWebView);
        assertEquals(View.VISIBLE, viewer.getVisibility());
        String page = shadowOf(viewer).getLastLoadData().data;
        // The page must name the image nearest to the POI and contain no '$' character at all.
        assertTrue(page.contains("imageId: '318274650192837'"));
        assertFalse(page.contains("$"));

        Intent search = click(details, R.id.poiDetailsButtonWebSearch);
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        // The query is the name, the street without its number and the city, separated by commas.
        assertEquals("TotalEnergies, Prenzlauer Allee, Berlin", search.getStringExtra("query"));
        assertEquals("https://totalenergies.de", click(details, R.id.poiDetailsButtonWebsite).getDataString());
        // The directions intent carries the POI's latitude and longitude in a navigation URI.
        assertEquals("google.navigation:q=52.52947,13.41498", click(details, R.id.poiDetailsFABDirections).getDataString());
    }

    @Test
    public void withoutAnImageNearTheImagesTabSaysSoAndWithoutAWebsiteThereIsNoWebsiteButton() {
        TestApp.placeDevice(52.5200, 13.4050);
        AppDetailsActivity details = openDetails(TestApp.startMain(), "Kurfürstenstraße");
        ((ViewPager) details.findViewById(R.id.viewPager)).setCurrentItem(1);
        TestApp.settle();
        // With no image near this POI only the empty view shows, while viewer and progress bar are
        // gone; with no website, the website button is gone too.
        assertEquals(View.VISIBLE, details.findViewById(R.id.mapillaryEmptyView).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.mapillaryWebView).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.mapillaryProgressBar).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.poiDetailsButtonWebsite).getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeAListTapMovesTheMapBesideTheList() {
        TestApp.placeDevice(52.5200, 13.4050);
        AppMainActivity main = TestApp.startMain();
        ListView list = main.findViewById(android.R.id.list);
        Poi third = (Poi) list.getAdapter().getItem(2);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        TestApp.settle();
        // In landscape the tap starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        LatLng target = null;
        // The last MapFragment found supplies the camera target; if there is none, target stays
        // null and the comparison fails.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MapFragment) {
                target = ((MapFragment) fragment).mapHost.getCameraPosition().target;
            }
        }
        assertEquals(third.fix.toLatLng(), target);
    }
}
