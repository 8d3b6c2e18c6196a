/*
 * Robolectric tests that drive the car session through its screens: connect builds the service and
 * opens a session, top reads the screen stack, and click and the row listeners run actions as the
 * host would, each followed by TestApp.settle so pending work finishes before the next template is
 * read. Every test starts from TestApp.freshProcess with a stub Overpass server, and uses
 * acceptDisclaimer and TestApp.placeDevice to choose which first screen appears: disclaimer,
 * permission or the nearby list.
 */
package app.car.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.Session;
import androidx.car.app.model.Action;
import androidx.car.app.model.LongMessageTemplate;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Pane;
import androidx.car.app.model.PaneTemplate;
import androidx.car.app.model.PlaceListMapTemplate;
import androidx.car.app.model.Row;
import androidx.lifecycle.Lifecycle;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.car.AppMainService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.OverpassServer;
import support.TestApp;

/** The car app as Android Auto runs it: the host connects to AppMainService and shows the top screen's template. */
@RunWith(RobolectricTestRunner.class)
public class CarAppTest {
    OverpassServer overpass;

    @Before
    public void setUp() throws Exception {
        TestApp.freshProcess();
        // A new stub server per test, stopped in tearDown, so requests never reach another test's
        // instance.
        overpass = OverpassServer.start(18231);
    }

    @After
    public void tearDown() {
        overpass.stop();
    }

    /** The host (Android Auto) connects and opens a session. */
    static Session connect() {
        Session session = Robolectric.setupService(AppMainService.class)
                .connectHost("com.google.android.projection.gearhead", new Intent());
        TestApp.settle();
        return session;
    }

    /**
     * Whatever screen was pushed last; tests cast its last template to the type they expect,
     * failing with ClassCastException otherwise.
     */
    static Screen top(Session session) {
        return session.getCarContext().getCarService(ScreenManager.class).getTop();
    }

    static void acceptDisclaimer() {
        // commit writes synchronously, so the flag is in place before connect builds the first
        // screen; without it the disclaimer comes first, as disclaimerFirstThenTheMainScreen
        // shows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.show_disclaimer_key), false).commit();
    }

    static void click(Action action) {
        action.getOnClickListener().onClick();
        TestApp.settle();
    }

    static List<String> titles(List<Row> rows) {
        List<String> titles = new ArrayList<>();
        for (Row row : rows) {
            // Only the first text of each row is kept, joined to the title by ": ".
            titles.add(row.getTitle() + ": " + row.getTexts().get(0));
        }
        return titles;
    }

    @Test
    public void mainTemplateListsTheNearbyPlacesAndARowOpensItsPaneWithNavigateHere() {
        acceptDisclaimer();
        TestApp.placeDevice(52.5200, 13.4050);
        Session session = connect();
        MainScreen main = (MainScreen) top(session);
        PlaceListMapTemplate list = (PlaceListMapTemplate) main.getLastTemplate();
        assertEquals("Nearby", list.getTitle().toString());
        // The map anchor sits at the device position, not at a station.
        assertEquals(52.5200, list.getAnchor().getLocation().getLatitude(), 1e-9);
        List<Row> rows = list.getItemList().getItems();
        assertEquals(6, rows.size());  // the host's limit
        assertEquals("TotalEnergies:   · Prenzlauer Allee 1, 10405 Berlin", titles(rows).get(0));
        assertNotNull(rows.get(5).getMetadata().getPlace().getMarker());

        // Clicking the nearest row pushes a pane screen for that station; settle lets it become
        // the top.
        rows.get(0).getOnClickListener().onClick();
        TestApp.settle();
        PaneTemplate pane = (PaneTemplate) top(session).getLastTemplate();
        assertEquals("TotalEnergies", pane.getTitle().toString());
        assertEquals(List.of("Address: Prenzlauer Allee 1\n10405 Berlin", "Distance:  ", "Info: Mo-Su 06:00-22:00",
                "Website: https://totalenergies.de"), titles(pane.getPane().getRows()));  // the host's limit: 4

        Action navigate = pane.getPane().getActions().get(0);
        assertEquals("Navigate here", navigate.getTitle().toString());
        // With no activity resolving the navigate intent, the click only shows a toast.
        click(navigate);
        assertEquals("No app was found for this action.", ShadowToast.getTextOfLatestToast());
        // with a navigation app installed
        ResolveInfo navigationApp = new ResolveInfo();
        navigationApp.activityInfo = new ActivityInfo();
        navigationApp.activityInfo.packageName = "com.example.navigation";
        navigationApp.activityInfo.name = "com.example.navigation.Navigate";
        Intent expected = new Intent(CarContext.ACTION_NAVIGATE, android.net.Uri.parse("geo:0,0?q=52.52947,13.41498"));
        // Registering an activity for exactly this intent, a geo URI with the station's
        // coordinates, makes the second click start it instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(expected, navigationApp);
        click(navigate);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getData(), started.getData());
        assertEquals(CarContext.ACTION_NAVIGATE, started.getAction());
    }

    @Test
    public void disclaimerFirstThenTheMainScreen() {
        TestApp.placeDevice(52.5200, 13.4050);
        Session session = connect();
        LongMessageTemplate disclaimer = (LongMessageTemplate) top(session).getLastTemplate();
        assertTrue(disclaimer.getMessage().length() > 0);
        // No acceptDisclaimer here, so the first template is the disclaimer; its first action
        // stores the acceptance and moves on to the list.
        click(disclaimer.getActions().get(0));
        assertFalse(app.maps.MapHelper.shouldShowDisclaimer(RuntimeEnvironment.getApplication()));
        PlaceListMapTemplate list = (PlaceListMapTemplate) top(session).getLastTemplate();
        assertEquals(6, list.getItemList().getItems().size());
    }

    @Test
    public void withoutLocationAccessThePermissionScreenAsksAndGoesOnOrClosesTheCarApp() {
        // first session: disclaimer, then the permission screen; the user refuses
        Session session = connect();
        // Before any placeDevice call, the disclaimer leads to the permission screen, and its
        // action destroys the session.
        click(((LongMessageTemplate) top(session).getLastTemplate()).getActions().get(0));
        MessageTemplate permission = (MessageTemplate) top(session).getLastTemplate();
        assertEquals("Grant access", permission.getActions().get(0).getTitle().toString());
        click(permission.getActions().get(0));
        assertEquals(Lifecycle.State.DESTROYED, session.getLifecycle().getCurrentState());

        // next session: the permission screen; the user grants access
        session = connect();
        // The acceptance from the first session persists, so this session opens straight on the
        // permission screen.
        permission = (MessageTemplate) top(session).getLastTemplate();
        // Placing the device before the click lets the same action resume the session and show the
        // six-row list.
        TestApp.placeDevice(52.5200, 13.4050);
        click(permission.getActions().get(0));
        assertEquals(Lifecycle.State.RESUMED, session.getLifecycle().getCurrentState());
        assertEquals(6, ((PlaceListMapTemplate) top(session).getLastTemplate()).getItemList().getItems().size());
    }
}
