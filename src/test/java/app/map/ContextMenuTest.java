/*
 * Checks the long-press menu of a list row: longPress opens it for one position and reads the item
 * titles from the latest dialog, and pick clicks the item with a given title and returns the
 * activity the click started. Each pick closes the menu, so the test long-presses again before
 * every pick.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import app.place.Poi;

import de.alratia.osmlocator.base.activities.AppDetailsActivity;
import de.alratia.osmlocator.base.activities.AppMainActivity;
import de.alratia.osmlocator.base.activities.ReportErroneousActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.OverpassServer;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class ContextMenuTest {
    OverpassServer overpass;

    @Before
    public void setUp() throws Exception {
        overpass = OverpassServer.start(18231);
    }

    @After
    public void tearDown() {
        overpass.stop();
    }

    /** Long-presses the list row and returns the context menu's item titles. */
    static List<String> longPress(AppMainActivity main, int position) {
        ListView list = main.findViewById(android.R.id.list);
        // setSelection scrolls the row into view and settle lets the layout run, since ListView
        // has children only for visible rows.
        list.setSelection(position);
        TestApp.settle();
        // Child indices count from the first visible row: with position 4 and first visible 2,
        // child 2 is pressed.
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            titles.add(menu.getListView().getAdapter().getItem(i).toString());
        }
        return titles;
    }

    /** Picks the item of the open context menu and returns the activity it starts. */
    static Intent pick(AppMainActivity main, String title) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                // Uses the item's index as both child index and id, which holds while every menu
                // item is laid out; the loop clicks every matching title.
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theRowMenuOpensDetailsReportSearchWebsiteNavigationAndSendsTheAddress() {
        TestApp.placeDevice(52.5200, 13.4050);
        AppMainActivity main = TestApp.startMain();
        List<String> all = List.of("Show details", "Report an error", "Search the web", "Open website",
                "Navigate there", "Send address");
        // The first row offers all six items, its website included.
        assertEquals(all, longPress(main, 0));
        Intent details = pick(main, "Show details");
        assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The poi bundle extra carries the pressed station, read back with Poi.fromBundle.
        assertEquals("TotalEnergies", Poi.fromBundle(details.getBundleExtra("poi")).key);

        longPress(main, 0);
        Intent report = pick(main, "Report an error");
        assertEquals(ReportErroneousActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("TotalEnergies", Poi.fromBundle(report.getBundleExtra("poi")).key);

        longPress(main, 0);
        // The web query joins name, street and city with commas, leaving out the house number and
        // postal code.
        assertEquals("TotalEnergies, Prenzlauer Allee, Berlin", pick(main, "Search the web").getStringExtra("query"));
        longPress(main, 0);
        assertEquals("https://totalenergies.de", pick(main, "Open website").getDataString());
        longPress(main, 0);
        assertEquals("google.navigation:q=52.52947,13.41498", pick(main, "Navigate there").getDataString());
        longPress(main, 0);
        // The started intent is a chooser; the ACTION_SEND intent sits in its EXTRA_INTENT extra,
        // with the two-line address as text.
        Intent send = pick(main, "Send address").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Prenzlauer Allee 1\n10405 Berlin", send.getStringExtra(Intent.EXTRA_TEXT));

        // Esso has no website
        assertEquals(List.of("Show details", "Report an error", "Search the web", "Navigate there", "Send address"),
                longPress(main, 4));
    }
}
