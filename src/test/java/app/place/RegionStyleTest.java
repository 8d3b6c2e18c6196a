/*
 * Tests RegionStyle.parse, which turns text fields into a region matcher and a label style.
 * Missing texts and unparseable colours or factors raise InvalidDataException. Valid input yields
 * compiled patterns, colours and a secondary ratio.
 */
package app.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import errors.InvalidDataException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegionStyleTest {

    /**
     * Passes a null text colour, expects InvalidDataException and returns its message for
     * comparison.
     */
    static String message(String country, String name, String narrow, String wide, String primary,
            String secondary, String factor) {
        return assertThrows(InvalidDataException.class, () -> RegionStyle.parse(country, name,
                narrow, wide, null, primary, secondary, factor)).getMessage();
    }

    @Test
    public void parseRejectsMissingTextsAndBadColours() {
        assertEquals("country must not be null", message(null, "Aral", "A", "Aral", "#ff0000", null, null));
        assertEquals("name must not be null", message("de", null, "A", "Aral", "#ff0000", null, null));
        assertEquals("narrowText must not be null", message("de", "Aral", null, "Aral", "#ff0000", null, null));
        assertEquals("wideText must not be null", message("de", "Aral", "A", null, "#ff0000", null, null));
        assertEquals("colorSecondaryFactory must be >= 0.0 and <= 1.0",
                message("de", "Aral", "A", "Aral", "#ff0000", "#0000ff", "1.5"));
        // For an unparseable colour and a non-numeric factor, only the exception is checked, not
        // its message.
        message("de", "Aral", "A", "Aral", "red-ish", null, null);
        message("de", "Aral", "A", "Aral", "#ff0000", "#0000ff", "half");
    }

    @Test
    public void parseDefaultsAndMatchesRegionAndKey() throws InvalidDataException {
        // Country and name are regular expressions. The factor "0.9" is given, but with no
        // secondary colour the ratio stays 0.5, the secondary colour 0 and the text colour white.
        RegionStyle plain = RegionStyle.parse("^de$", "^Aral", "A", "Aral", null, "#ff0000", null, "0.9");
        assertEquals(Color.WHITE, plain.style.textColor);
        assertEquals(0, plain.style.secondaryColor);
        assertEquals(0.5f, plain.style.secondaryRatio, 0);
        assertTrue(plain.region.regionPattern.matcher("de").find());
        // find() accepts a match anywhere in the text, so the anchored name pattern matches a key
        // that starts with it and carries more text.
        assertTrue(plain.region.keyPattern.matcher("Aral Tankstelle").find());

        // With a text colour and a secondary colour both given, the factor 0.25 becomes the ratio.
        RegionStyle banded = RegionStyle.parse("de", "Shell", "S", "Shell", "#000000", "#ffff00", "#ff0000", "0.25");
        assertEquals(Color.BLACK, banded.style.textColor);
        assertEquals(Color.RED, banded.style.secondaryColor);
        assertEquals(0.25f, banded.style.secondaryRatio, 0);
        assertEquals("Shell", banded.style.wideLabel);
    }
}
