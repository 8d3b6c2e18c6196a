/*
 * Feeds a position into the app the way the fused location client would, and checks which stations
 * the search lists, in what order, and which stub Overpass mirrors it asked. setUp runs async
 * tasks inline, installs a new LocationDataModel so no earlier state leaks in, and caps the list
 * at three.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.location2.LocationUpdateCallback;
import app.place.Poi;

import com.google.android.gms.location.LocationResult;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.app.OSMLocatorApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.OverpassServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = OSMLocatorApplication.class)
public class PoiSearchTest {
    OverpassServer overpass;

    @Before
    public void setUp() throws Exception {
        overpass = OverpassServer.start(18231);
        // the tasks run at once; their results wait for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        LocationDataModel.instance = new LocationDataModel(context);
        // The cap is stored as the string "3"; both tests therefore expect exactly three names.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.max_count_key), "3").commit();
    }

    @After
    public void tearDown() {
        overpass.stop();
    }

    /** The names of the listed POIs once the position came in as the fused location client hands it over. */
    static List<String> searchAt(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        // The callback receives the location wrapped in a LocationResult; its work only ends after
        // the main looper is idled below, where the task results wait.
        new LocationUpdateCallback().onLocationResult(LocationResult.create(List.of(location)));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        double last = 0;
        for (Poi poi : (ArrayList<Poi>) LocationDataModel.getInstance().getSelectedItems()) {
            // Each score must be at least the previous one, so the list is checked for ascending
            // score order.
            assertTrue(poi.score >= last);
            last = poi.score;
            names.add(poi.key);
        }
        return names;
    }

    @Test
    public void nearestStationsInDistanceOrderUpToMaxCount() {
        // Berlin-Mitte: the charging station and the ATM nearer by are no fuel stations
        assertEquals(List.of("TotalEnergies", "Star", "Aral"), searchAt(52.5200, 13.4050));
        // A healthy main server is asked exactly once.
        assertEquals(List.of("main"), overpass.asked);
    }

    @Test
    public void failingServersAreRetriedOnTheMirrors() {
        // Marking main and alt1 down makes the search fall through to alt2, in that order, and the
        // Vienna results come from there.
        overpass.down.add("main");
        overpass.down.add("alt1");
        assertEquals(List.of("BP", "Eni", "OMV"), searchAt(48.2082, 16.3738));
        assertEquals(List.of("main", "alt1", "alt2"), overpass.asked);
    }
}
