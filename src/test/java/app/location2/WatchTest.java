/*
 * Runs the app as a round watch: the Watch application turns on the watch feature in
 * attachBaseContext and clears AppCompat's static list of activity delegates, which tearDown
 * clears again. The single test checks the watch list layout, and that a row opens
 * WearDetailsActivity, whose buttons start map and navigation intents.
 */
package app.location2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;


import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.activities.AppMainActivity;
import de.alratia.osmlocator.base.activities.WearDetailsActivity;
import de.alratia.osmlocator.base.app.OSMLocatorApplication;

import java.lang.reflect.Field;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.OverpassServer;
import support.TestApp;

/** The app on a round watch: the device has the watch feature from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WatchTest.Watch.class, qualifiers = "round")
public class WatchTest {
    public static class Watch extends OSMLocatorApplication {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            // Set right after super.attachBaseContext and before the application's onCreate, so
            // the app sees a watch from its first line.
            shadowOf(base.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WATCH, true);
            forgetActivities();
        }
    }

    /**
     * A new process has no activities: AppCompat would recreate those that other tests left
     * alive in this class loader when the night mode changes, the watch's or the next test's.
     */
    static void forgetActivities() {
        try {
            // Reads the private static field by reflection; if AppCompat renames it, the test
            // fails with an AssertionError instead of silently keeping stale activities.
            Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            delegates.setAccessible(true);
            ((Collection<?>) delegates.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    OverpassServer overpass;

    @Before
    public void setUp() throws Exception {
        overpass = OverpassServer.start(18231);
    }

    @After
    public void tearDown() {
        overpass.stop();
        forgetActivities();
    }

    @Test
    public void theListOpensTheWatchDetailsThatShowThePlaceOnAMapAndNavigate() {
        // On the watch the default night mode is forced to yes.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        TestApp.placeDevice(52.5200, 13.4050);
        AppMainActivity main = TestApp.startMain();
        ListView list = main.findViewById(android.R.id.list);
        // The first list child is a header, so the first station is child 1 and list position 1.
        assertEquals("Nearby", ((TextView) list.getChildAt(0)).getText().toString());
        assertTrue(list.hasFocus());
        // The bottom padding is 50 dp in pixels: at density 2.0 that is 100 px.
        assertEquals(Math.round(50 * main.getResources().getDisplayMetrics().density), list.getPaddingBottom());
        // Distances show in miles here, and the compass part of the row is hidden.
        View row = list.getChildAt(1);
        assertTrue(((TextView) row.findViewById(R.id.listItemTextView)).getText().toString()
                .startsWith("TotalEnergies (0.8 mi)\nPrenzlauer Allee 1\n10405 Berlin\n"));
        assertEquals(View.GONE, row.findViewById(R.id.listItemDistanceCompassLayout).getVisibility());

        // The click passes the adapter's id for position 1, as a real tap would.
        list.performItemClick(row, 1, list.getAdapter().getItemId(1));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WearDetailsActivity.class.getName(), intent.getComponent().getClassName());
        WearDetailsActivity details = Robolectric.buildActivity(WearDetailsActivity.class, intent).setup().get();
        assertTrue(((TextView) details.findViewById(R.id.listItemTextView)).getText().toString().startsWith("TotalEnergies (0.8 mi)\n"));

        // Show on map starts a plain geo URI, while directions uses a google.navigation URI with
        // the same coordinates.
        details.findViewById(R.id.poiDetailsFABShowOnMap).performClick();
        assertEquals("geo:52.52947,13.41498", shadowOf(details).getNextStartedActivity().getDataString());
        details.findViewById(R.id.poiDetailsFABDirections).performClick();
        assertEquals("google.navigation:q=52.52947,13.41498", shadowOf(details).getNextStartedActivity().getDataString());
    }
}
