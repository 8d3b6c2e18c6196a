/*
 * Checks that Poi.toBundle and Poi.fromBundle carry every field of a Poi through an Android
 * Bundle. This includes the fix, its address, the data source, extra named locations and nested
 * location lists, and null parts must come back null. The static location helper is also used by
 * LocationFixTest.
 */
package app.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PoiTest {

    /**
     * A bare Location with provider "gps" and only latitude and longitude set.
     */
    static Location location(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void bundleRoundTripKeepsEveryField() {
        Bundle prices = new Bundle();
        prices.putDouble("diesel", 1.659);
        Bundle sourceExtras = new Bundle();
        sourceExtras.putInt("count", 3);
        ArrayList extra = new ArrayList(Arrays.asList(new NamedLocation("entrance", location(52.1, 13.1))));
        // The second inner list is empty, to check that an empty inner list survives as an empty
        // list rather than vanishing.
        ArrayList locations = new ArrayList(Arrays.asList(
                new ArrayList(Arrays.asList(location(52.0, 13.0), location(52.2, 13.2))), new ArrayList()));
        // Arguments in order: key, fix, score, weight, details, website, phone, source type,
        // extras bundle, data source, extra locations, location lists.
        Poi poi = new Poi("Aral", new LocationFix(location(52.5, 13.4),
                new Address("Aral", "Tankstelle", "Hauptstr. 1", "Berlin", "de")),
                1234.5, 90.0f, "24/7", "https://aral.de", "+49 30 1", 3, prices,
                new DataSource(2, "amenity", "fuel", sourceExtras), extra, locations);

        Poi copy = Poi.fromBundle(Poi.toBundle(poi));

        assertEquals("Aral", copy.key);
        assertEquals(52.5, copy.fix.location.getLatitude(), 0);
        // Address.toString puts the first two parts on one line and street with city on the next;
        // the country is left out and checked on its own.
        assertEquals("Aral Tankstelle\nHauptstr. 1 Berlin", copy.fix.address.toString());
        assertEquals("de", copy.fix.address.country);
        assertEquals(1234.5, copy.score, 0);
        assertEquals(90.0f, copy.weight, 0);
        assertEquals("24/7", copy.details);
        assertEquals("https://aral.de", copy.website);
        assertEquals("+49 30 1", copy.phone);
        assertEquals(3, copy.sourceType);
        assertEquals(1.659, copy.extras.getDouble("diesel"), 0);
        assertEquals(2, copy.source.type);
        // DataSource.toString joins its type's name and its two strings with " / ".
        assertEquals("OverpassAPI / amenity / fuel", copy.source.toString());
        assertEquals(3, copy.source.extras.getInt("count"));
        assertEquals("entrance", ((NamedLocation) copy.extraLocations.get(0)).name);
        assertEquals(13.1, ((NamedLocation) copy.extraLocations.get(0)).location.getLongitude(), 0);
        assertEquals(2, copy.locations.size());
        assertEquals(13.2, ((Location) ((ArrayList) copy.locations.get(0)).get(1)).getLongitude(), 0);
        assertEquals(0, ((ArrayList) copy.locations.get(1)).size());
    }

    @Test
    public void missingFixAndAddressComeBackNull() {
        // No fix, no extra locations, empty strings and source type 1.
        Poi poi = new Poi("x", null, 0, 0, "", "", "", 1, new Bundle(),
                new DataSource(1, "", "", new Bundle()), null, new ArrayList());
        Poi copy = Poi.fromBundle(Poi.toBundle(poi));
        assertNull(copy.fix);
        assertNull(copy.extraLocations);
        // Type 1 reads as "Unknown", and each empty string reads as "-".
        assertEquals("Unknown / - / -", copy.source.toString());

        poi.fix = new LocationFix(location(1, 2), null);
        // A fix without an address comes back with a null address, and a null Poi gives a null
        // bundle.
        assertNull(Poi.fromBundle(Poi.toBundle(poi)).fix.address);
        assertNull(Poi.toBundle(null));
    }
}
