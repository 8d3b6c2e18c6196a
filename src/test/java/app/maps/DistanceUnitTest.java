/*
 * Checks how MapHelper formats distances under each unit-of-length preference and default locale.
 * The helper unit writes the chosen value into the default shared preferences, the test switches
 * the JVM-wide locale between steps, and tearDown puts the original locale back.
 */
package app.maps;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import de.alratia.fuellocator.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DistanceUnitTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the instance is built, before the test changes anything, so tearDown can
     * restore it; Locale.setDefault is JVM-wide and would otherwise carry into later tests.
     */
    final Locale before = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(before);
    }

    void unit(int value) {
        // commit writes before it returns, so the next format call already sees the chosen unit.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.unit_of_length_key), context.getString(value)).commit();
    }

    @Test
    public void automaticMeansMilesOnlyInTheUsOtherwiseTheChosenUnit() {
        // nothing chosen and the settings' default "automatic" alike
        Locale.setDefault(Locale.US);
        // No unit saved yet: with the US locale, 1609 m comes out in miles.
        assertEquals("1.0 mi", MapHelper.formatDistance(context, 1609));
        unit(R.string.value_default);
        Locale.setDefault(Locale.GERMANY);
        assertEquals("1,6 km", MapHelper.formatDistance(context, 1609));
        assertEquals("500m", MapHelper.formatSmallDistance(context, 500));

        unit(R.string.value_miles);
        // Miles chosen under the German locale give one mile with a decimal comma, so the
        // separator follows the locale while the unit follows the preference; 500 m below becomes
        // 1640 ft (500 / 0.3048 ≈ 1640.4).
        assertEquals("1,0 mi", MapHelper.formatDistance(context, 1609));
        assertEquals("1640ft", MapHelper.formatSmallDistance(context, 500));
        unit(R.string.value_kilometers);
        Locale.setDefault(Locale.US);
        // Kilometres chosen override the US locale: 1609 / 1000 = 1.609, shown as 1.6.
        assertEquals("1.6 km", MapHelper.formatDistance(context, 1609));
    }
}
