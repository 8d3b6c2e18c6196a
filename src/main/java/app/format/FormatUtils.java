/*
 * Static helpers used across the app: text shaping for names, optional lines and fuel prices,
 * dp-to-pixel conversion, a location permission check and a fixed palette of icon colours. None of
 * the methods keeps state or depends on another.
 */
package app.format;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The app's text and unit formatting helpers.
 */
public final class FormatUtils {

    /** Background colours for generated icons, picked by the hash of a POI's key. */
    public static final int[] colors = {
            Color.rgb(229, 57, 53), Color.rgb(216, 27, 96), Color.rgb(142, 36, 170),
            Color.rgb(94, 53, 177), Color.rgb(57, 73, 171), Color.rgb(30, 136, 229),
            Color.rgb(3, 155, 229), Color.rgb(0, 172, 193), Color.rgb(0, 137, 123),
            Color.rgb(67, 160, 71), Color.rgb(124, 179, 66), Color.rgb(158, 157, 36),
            Color.rgb(249, 168, 37), Color.rgb(255, 143, 0), Color.rgb(239, 108, 0),
            Color.rgb(244, 81, 30), Color.rgb(109, 76, 65), Color.rgb(84, 110, 122),
            Color.rgb(117, 117, 117), Color.rgb(183, 28, 28), Color.rgb(27, 94, 32),
            Color.rgb(13, 71, 161)};

    /** Appends the separator and the text to the builder and returns the whole text. */
    public static String appendToString(StringBuilder builder, String separator, String text) {
        // The builder itself keeps the appended text, so repeated calls on one builder accumulate;
        // the returned String is a copy of the text at that moment.
        return builder.append(separator).append(text).toString();
    }

    /** A name as one line, without surrounding or repeated white space. */
    public static String formatName(String name) {
        // Example: "  Shell\t Station \n" becomes "Shell Station". A null name throws
        // NullPointerException.
        return name.trim().replaceAll("\\s+", " ");
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** True when the fine or the coarse location permission is granted. */
    public static boolean hasLocationPermission(Context context) {
        // Either grant is enough, so an app with only coarse access still gets true.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static float dpToPx(Context context, float dp) {
        // Example: 24 dp on a screen of density 2.0 gives 48.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** The non-empty parts as lines of text: a missing website or price leaves no blank line. */
    public static CharSequence join(CharSequence separator, Iterable parts) {
        ArrayList<Object> lines = new ArrayList<>();
        for (Object part : parts) {
            // A part is dropped only when it is null or its text is empty; text made only of
            // spaces is kept.
            if (part != null && part.toString().length() > 0) {
                lines.add(part);
            }
        }
        // TextUtils.join uses each kept part's toString; when every part was dropped the result is
        // an empty string.
        return TextUtils.join(separator, lines);
    }

    /**
     * The prices of a station, sorted by fuel name, as "name price" with three decimals,
     * numFields of them on a line. No prices give "".
     */
    public static String formatPrices(Bundle prices, int numFields) {
        if (prices == null) {
            return "";
        }
        ArrayList<String> names = new ArrayList<>(prices.keySet());
        // Sorting the fuel names gives a fixed order, whatever order the bundle's key set returns.
        Collections.sort(names);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            // Trace with numFields 2 and names A, B, C: index 0 gets no prefix, 1 gets ", ", and 2
            // is a multiple of 2 and starts a new line, giving "A 1.239, B 1.459\nC 1.789".
            // String.format uses the default locale, so the decimal separator may be a comma.
            text.append(i == 0 ? "" : i % numFields == 0 ? "\n" : ", ").append(names.get(i))
                    .append(' ').append(String.format("%.3f", prices.getDouble(names.get(i))));
        }
        return text.toString();
    }
}
