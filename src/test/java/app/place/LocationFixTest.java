/*
 * Tests LocationFix.isBetterThan, which decides whether a new fix should replace an earlier one.
 * It builds fixes that differ only in latitude, time and accuracy and compares each against a
 * fixed earlier fix.
 */
package app.place;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationFixTest {

    /**
     * The longitude is always 13.0 and the address empty; time is in milliseconds and accuracy in
     * metres.
     */
    static LocationFix fix(double lat, long time, float accuracy) {
        Location location = PoiTest.location(lat, 13.0);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return new LocationFix(location, new Address());
    }

    @Test
    public void betterFixRules() {
        LocationFix old = fix(52.0, 1_000_000, 30);
        assertTrue(fix(52.0, 1_000_000, 30).isBetterThan(null));
        // over five minutes newer wins whatever its accuracy
        assertTrue(fix(52.0, 1_000_000 + 5 * 60 * 1000 + 1, 500).isBetterThan(old));
        // clearly more accurate wins even when older
        assertTrue(fix(52.0, 0, 19).isBetterThan(old));
        // Accuracy 19 beats 30 but 20 does not, so the cut lies between them.
        assertFalse(fix(52.0, 0, 20).isBetterThan(old));
        // a later fix with the same accuracy wins only when it moved 10 m or more
        assertTrue(fix(52.001, 1_002_000, 30).isBetterThan(old));
        // 0.001° of latitude is about 111 m and 0.00001° about 1 m; the next line's fix moved far
        // enough but is only 500 ms newer, which is not enough.
        assertFalse(fix(52.00001, 1_002_000, 30).isBetterThan(old));
        assertFalse(fix(52.001, 1_000_500, 30).isBetterThan(old));
        // a later fix that moved, with a worse but still good accuracy, wins; a poor one does not
        LocationFix good = fix(52.0, 1_000_000, 8);
        assertTrue(fix(52.001, 1_002_000, 15).isBetterThan(good));
        assertFalse(fix(52.001, 1_002_000, 25).isBetterThan(good));
    }
}
