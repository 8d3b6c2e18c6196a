package start;

import android.content.Intent;
import android.text.Spanned;

import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.Session;
import androidx.car.app.model.Action;
import androidx.car.app.model.DistanceSpan;
import androidx.car.app.model.LongMessageTemplate;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.PaneTemplate;
import androidx.car.app.model.PlaceListMapTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

import de.alratia.osmlocator.base.car.AppMainService;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.OverpassServer;
import support.TestApp;

/**
 * The car app's start: does the host's (Android Auto's) part in Robolectric with the stand-in
 * servers, at the position given as -Dposition=LAT,LON. It connects to AppMainService, prints the
 * template of each screen shown, accepts the disclaimer, clicks the first place and 'Navigate
 * here'. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCar {

    @Test
    public void start() throws Exception {
        String[] position = System.getProperty("position", "52.5200,13.4050").split(",");
        OverpassServer overpass = OverpassServer.start(18231);
        try {
            TestApp.placeDevice(Double.parseDouble(position[0]), Double.parseDouble(position[1]));
            // The package name given as host must pass the service's HostValidator, or connectHost
            // throws SecurityException; connecting pushes the first screen and resumes the
            // session, which makes that screen request its first template.
            Session session = Robolectric.setupService(AppMainService.class)
                    .connectHost("com.google.android.projection.gearhead", new Intent());
            TestApp.settle();
            ScreenManager screens = session.getCarContext().getCarService(ScreenManager.class);
            Template template = print(screens.getTop());
            // Taken only while the disclaimer is showing; its first action is clicked to accept
            // it, and the screen then on top is read instead.
            if (template instanceof LongMessageTemplate) {
                click(((LongMessageTemplate) template).getActions().get(0));
                template = print(screens.getTop());
            }
            // Wrapping the first row's listener as a Runnable sends it through the same
            // run-and-settle path as actions, but without printing a title.
            click(((PlaceListMapTemplate) template).getItemList().getItems().get(0).getOnClickListener()::onClick);
            PaneTemplate pane = (PaneTemplate) print(screens.getTop());
            // The pane's first action is taken to be 'Navigate here'; the toast it raises, which
            // the stub CarToast shows as an Android toast, is read back through ShadowToast.
            click(pane.getPane().getActions().get(0));
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        } finally {
            overpass.stop();
        }
    }

    /**
     * The title is printed before the listener runs, so the output shows which action led to the
     * screens printed after it.
     */
    static void click(Action action) {
        System.out.println("click: " + action.getTitle());
        click(action.getOnClickListener()::onClick);
    }

    static void click(Runnable click) {
        click.run();
        // Settling after each click lets the screen pushes and template refreshes the click caused
        // finish before the caller reads getTop().
        TestApp.settle();
    }

    /** Prints the screen's last template as the host would show it. */
    static Template print(Screen screen) {
        // Reads what was stored at the last request rather than calling onGetTemplate, so printing
        // never adds to the screen's request count.
        Template template = screen.getLastTemplate();
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + template.getClass().getSimpleName());
        // Templates of any other type print only the header line and are returned unchanged.
        if (template instanceof LongMessageTemplate) {
            System.out.println(((LongMessageTemplate) template).getMessage());
            printActions(((LongMessageTemplate) template).getActions());
        } else if (template instanceof MessageTemplate) {
            System.out.println(((MessageTemplate) template).getMessage());
            printActions(((MessageTemplate) template).getActions());
        } else if (template instanceof PlaceListMapTemplate) {
            PlaceListMapTemplate list = (PlaceListMapTemplate) template;
            System.out.println(list.getTitle() + (list.isLoading() ? " (loading)" : "")
                    + (list.getAnchor() == null ? "" : " at " + list.getAnchor().getLocation().getLatitude()
                    + "," + list.getAnchor().getLocation().getLongitude()));
            // The rows of a list that is still loading are not read; only the title line with
            // "(loading)" appears.
            printRows(list.isLoading() ? List.of() : list.getItemList().getItems());
        } else if (template instanceof PaneTemplate) {
            System.out.println(((PaneTemplate) template).getTitle());
            printRows(((PaneTemplate) template).getPane().getRows());
            printActions(((PaneTemplate) template).getPane().getActions());
        }
        return template;
    }

    /** Each row as "-- title: text", the host's distance first in brackets where the text holds one. */
    static void printRows(List<Row> rows) {
        for (Row row : rows) {
            // Only the first text of a row is shown; a row with no texts throws
            // IndexOutOfBoundsException.
            CharSequence text = row.getTexts().get(0);
            String distance = "";
            if (text instanceof Spanned) {
                // With several DistanceSpans the last one wins; the display distance gets one
                // decimal and a fixed "km" whatever unit the span holds, so 1.25 prints as "[1.3
                // km] ".
                for (DistanceSpan span : ((Spanned) text).getSpans(0, text.length(), DistanceSpan.class)) {
                    distance = String.format(Locale.US, "[%.1f km] ", span.getDistance().getDisplayDistance());
                }
            }
            // Newlines become | so that each row stays on one output line.
            System.out.println("-- " + row.getTitle() + ": " + distance + text.toString().trim().replace('\n', '|'));
        }
    }

    static void printActions(List<Action> actions) {
        for (Action action : actions) {
            System.out.println("[" + action.getTitle() + "]");
        }
    }
}
