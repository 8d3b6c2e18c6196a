/*
 * Runs the app against two stub servers, POI data on port 18231 and fuel prices on 18232, and
 * checks how prices reach the list rows, the data model's per-fuel entries, the details screen and
 * the car pane. The price server records each query string in asked, which the tests read to see
 * whether prices were requested and with what radius.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Pair;
import android.widget.ListView;
import android.widget.TextView;

import androidx.car.app.ScreenManager;
import androidx.car.app.model.PaneTemplate;
import androidx.car.app.model.PlaceListMapTemplate;
import androidx.car.app.model.Row;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.activities.AppDetailsActivity;
import de.alratia.osmlocator.base.activities.AppMainActivity;
import de.alratia.osmlocator.base.car.AppMainService;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.OverpassServer;
import stubserver.TankerkoenigServer;
import support.TestApp;

@RunWith(RobolectricTestRunner.class)
public class FuelPricesTest {
    OverpassServer overpass;
    TankerkoenigServer tankerkoenig;

    @Before
    public void setUp() throws Exception {
        overpass = OverpassServer.start(18231);
        tankerkoenig = TankerkoenigServer.start(18232);
    }

    @After
    public void tearDown() {
        overpass.stop();
        tankerkoenig.stop();
    }

    @Test
    public void stationsInGermanyGetThePricesOfTheTankerkoenigStationWithin100m() {
        TestApp.placeDevice(52.5200, 13.4050);
        AppMainActivity activity = TestApp.startMain();
        // the radius is the farthest listed station (3.48 km) plus 1 km
        assertTrue(tankerkoenig.asked.toString(), tankerkoenig.asked.get(0).startsWith("lat=52.52&lng=13.405&rad=4.47"));
        List<String> rows = TestApp.listRows(activity);
        // Row fields are joined with '|': name, street, postal code and city, website, then
        // prices, with E5 in a field of its own after Diesel and E10.
        assertTrue(rows.get(0), rows.get(0).startsWith("TotalEnergies|Prenzlauer Allee 1|10405 Berlin|https://totalenergies.de|Diesel 1.639, E10 1.699|E5 1.759|"));
        assertTrue(rows.get(3), rows.get(3).contains("|Diesel 1.619, E5 1.739|"));
        // Esso's nearest Tankerkoenig station is 123 m away
        assertEquals("Esso|Invalidenstraße 28|10115 Berlin", rows.get(4).split(" \\[")[0]);
        assertEquals(6, rows.stream().filter(row -> row.contains("Diesel")).count());
        // One pair per fuel across the listed stations; Diesel's first value 1.619 is row 3's
        // price, below row 0's 1.639.
        assertEquals(Map.of("Diesel", new Pair<>(1.619, 1.699), "E10", new Pair<>(1.689, 1.759), "E5", new Pair<>(1.739, 1.819)),
                LocationDataModel.getInstance().entries);

        ListView list = activity.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView detailsText = details.findViewById(R.id.poiDetailsListItem).findViewById(R.id.listItemTextView);
        // The details screen shows the same prices, with a line break where the list has '|'.
        assertTrue(detailsText.getText().toString().contains("Diesel 1.639, E10 1.699\nE5 1.759"));

        ScreenManager car = Robolectric.setupService(AppMainService.class)
                .connectHost("com.google.android.projection.gearhead", new Intent())
                .getCarContext().getCarService(ScreenManager.class);
        ((PlaceListMapTemplate) car.getTop().onGetTemplate()).getItemList().getItems().get(0).getOnClickListener().onClick();
        Row prices = ((PaneTemplate) car.getTop().onGetTemplate()).getPane().getRows().get(3);
        // In the car pane the fourth row is Prices, with one fuel per line in a single text.
        assertEquals("Prices: [Diesel 1.639\nE10 1.699\nE5 1.759]", prices.getTitle() + ": " + prices.getTexts());
    }

    @Test
    public void noPriceRequestOutsideGermany() {
        TestApp.placeDevice(48.2082, 16.3738);
        AppMainActivity activity = TestApp.startMain();
        // Vienna lies outside Germany: the list still has its five stations, but asked stays
        // empty.
        assertEquals(5, TestApp.listRows(activity).size());
        assertEquals(List.of(), tankerkoenig.asked);
    }
}
