/*
 * Static helpers that read and write the default SharedPreferences for per-map satellite and
 * marker flags, the distance unit, theme, result count, list filters, the disclaimer and cached
 * addresses, and that turn metre distances into kilometre, mile, metre or foot text. The unit
 * check in usesKilometers drives both distance formatters. bindListItem uses those formatters to
 * fill one POI list row, along with its icon, a status badge coloured by source type and a compass
 * arrow. loadAdBanner builds an adaptive banner inside the activity's ad container, and
 * showErrorDialog shows a one-button alert. Settings kept per map take a 1-based index, and the
 * stored key suffix is the index minus one.
 */
package app.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.color.MaterialColors;

import listeners.AdBannerListener;
import listeners.ProOfferClickListener;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.views.CompassView;

import app.format.FormatUtils;
import app.config.FeatureFlags;
import listeners.DialogButtonListener;
import app.accessibility.IntEnum;
import icon.IconManager;
import app.location.LocationDataModel;
import app.place.Address;
import app.place.LocationOrigin;
import app.place.Poi;

import java.util.Locale;

/**
 * Static helpers for map and list settings, distance formatting, the ad banner, dialogs and POI
 * list rows.
 */
public abstract class MapHelper {

    /**
     * Stores the flag under the satellite key plus "_" and index minus one, so index 1 writes
     * suffix "_0". Index 0 throws NullPointerException before anything is written, and apply()
     * saves in the background.
     */
    public static void setSatelliteMap(final Context context, final int index, final boolean isSatellite) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // index 0 stands for no value
        if (index == 0) {
            throw new NullPointerException();
        }
        editor.putBoolean(context.getString(R.string.is_satellite_key) + "_" + (index - 1), isSatellite);
        editor.apply();
    }

    /**
     * Uses the same index scheme as setSatelliteMap for the wide-marker flag, and isWideMapMarkers
     * reads it back under the identical key.
     */
    public static void setWideMapMarkers(final Context context, final int index, final boolean isWideMarker) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (index == 0) {
            throw new NullPointerException();
        }
        editor.putBoolean(context.getString(R.string.is_wide_map_markers_key) + "_" + (index - 1), isWideMarker);
        editor.apply();
    }

    /**
     * Kilometres apply when the stored unit is the kilometre value, or when it is still the
     * default value and the current locale is not exactly Locale.US. With the default unit, en_US
     * gives miles while de_DE or es_US gives kilometres.
     */
    public static boolean usesKilometers(final Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final String distanceUnit = settings.getString(context.getString(R.string.unit_of_length_key), context.getString(R.string.value_default));
        return distanceUnit.equals(context.getString(R.string.value_kilometers)) || (distanceUnit.equals(context.getString(R.string.value_default)) && !Locale.getDefault().equals(Locale.US));
    }

    /**
     * The result has one decimal and a space before the unit abbreviation. In miles the metre
     * value is divided by 1.609 and then by 1000, so 1609 m becomes "1.0" followed by the mile
     * abbreviation.
     */
    public static String formatDistance(final Context context, final double distanceMetre) {
        if (usesKilometers(context)) {
            return String.format(Locale.getDefault(), "%.1f ", distanceMetre / 1000) + context.getString(R.string.abbreviation_kilometers);
        }
        return String.format(Locale.getDefault(), "%.1f ", (distanceMetre / 1.609) / 1000) + context.getString(R.string.abbreviation_miles);
    }

    /**
     * Rounds to whole units with no space before the abbreviation. In feet the metre value is
     * divided by 0.3048, so 10 m gives 32.8, shown as "33".
     */
    public static String formatSmallDistance(final Context context, final double distanceMetre) {
        if (usesKilometers(context)) {
            return String.format(Locale.getDefault(), "%.0f", distanceMetre) + context.getString(R.string.abbreviation_meters);
        }
        return String.format(Locale.getDefault(), "%.0f", distanceMetre / 0.3048) + context.getString(R.string.abbreviation_feet);
    }

    /**
     * Reads back the flag written by setSatelliteMap. Maps that were never set read as false, and
     * index 0 throws NullPointerException.
     */
    public static boolean isSatelliteMap(final Context context, final int index) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (index == 0) {
            throw new NullPointerException();
        }
        return settings.getBoolean(context.getString(R.string.is_satellite_key) + "_" + (index - 1), false);
    }

    public static boolean isWideMapMarkers(final Context context, final int index) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (index == 0) {
            throw new NullPointerException();
        }
        return settings.getBoolean(context.getString(R.string.is_wide_map_markers_key) + "_" + (index - 1), false);
    }

    /**
     * A light preference maps to MODE_NIGHT_NO and a dark preference to MODE_NIGHT_YES. Any other
     * value follows the system theme on API 29 and above, and follows battery saver below that.
     */
    public static int getThemeStyle(final Context context, final String pref) {
        if (pref.equals(context.getString(R.string.value_theme_light))) {
            return AppCompatDelegate.MODE_NIGHT_NO;
        } else if (pref.equals(context.getString(R.string.value_theme_dark))) {
            return AppCompatDelegate.MODE_NIGHT_YES;
        } else if (Build.VERSION.SDK_INT >= 29) {
            return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        } else {
            return AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY;
        }
    }

    /**
     * The setting is kept as a string, defaulting to the value_20 resource, and is parsed here. A
     * stored value that is not numeric makes Integer.parseInt throw NumberFormatException.
     */
    public static int getMaxCount(final Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final String maxCountVal = settings.getString(context.getString(R.string.max_count_key), context.getString(R.string.value_20));
        return Integer.parseInt(maxCountVal);
    }

    /**
     * The array length comes from the "_size" entry, or 15 if none is stored. Each index i is then
     * read from its own "_i" entry.
     */
    public static boolean[] getFilterStates(final Context context) {
        final int size = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.filter_key) + "_size", 15);
        final boolean[] states = new boolean[size];
        for (int i = 0; i < size; i++) {
            // Entries never stored default to true, so a fresh install gets 15 enabled filters.
            states[i] = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.filter_key) + "_" + i, true);
        }
        return states;
    }

    /**
     * A value the user has stored wins, and otherwise the FeatureFlags default decides.
     */
    public static boolean shouldShowDisclaimer(final Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(context.getResources().getString(R.string.show_disclaimer_key), FeatureFlags.getInstance().showDisclaimer);
    }

    /**
     * Address keys are a field's key resource followed directly by lat and lon as Double text with
     * no separator, so lat 52.5 and lon 13.4 append "52.513.4". Only the street entry is checked
     * here.
     */
    public static boolean hasStoredAddress(final Context context, final double lat, final double lon) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(context.getString(R.string.street_key) + lat + lon);
    }

    /**
     * Uses the same key scheme as hasStoredAddress. Any field without a stored entry becomes an
     * empty string.
     */
    public static Address loadStoredAddress(final Context context, final double lat, final double lon) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final String street = sp.getString(context.getString(R.string.street_key) + lat + lon, "");
        final String houseNumber = sp.getString(context.getString(R.string.houseNumber_key) + lat + lon, "");
        final String postalCode = sp.getString(context.getString(R.string.postalCode_key) + lat + lon, "");
        final String city = sp.getString(context.getString(R.string.city_key) + lat + lon, "");
        final String country = sp.getString(context.getString(R.string.countryCode_key) + lat + lon, "");
        return new Address(street, houseNumber, postalCode, city, country);
    }

    /**
     * Falls back to the boolean resource when the user has not chosen a value.
     */
    public static boolean useGenericIcons(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.use_generic_icons_key), context.getResources().getBoolean(R.bool.use_generic_icons_default_val));
    }

    public static void loadAdBanner(final Activity activity, final String adViewId) {
        // Converts the screen width from pixels to dp, truncating the fraction, so 1080 px at
        // density 2.625 gives 411 dp for the banner width.
        int widthDp = (int) (activity.getResources().getDisplayMetrics().widthPixels / activity.getResources().getDisplayMetrics().density);
        // Adaptive banner height, capped at 15 % of the screen height
        final AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp);

        FrameLayout frameLayout = activity.findViewById(R.id.adViewContainer);

        TextView adTextView = frameLayout.findViewById(R.id.adTextView);

        final AdView adView = new AdView(activity);
        adView.setId(R.id.adView);
        adView.setAdUnitId(adViewId);
        adView.setAdSize(adSize);
        // The listener receives both the text view and the ad view so it can act on either when ad
        // events arrive.
        adView.setAdListener(new AdBannerListener(adTextView, adView));

        adTextView.setOnClickListener(new ProOfferClickListener(activity, 7));

        // The container's layout params are replaced so it takes the full width and exactly the
        // banner height in pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(activity));
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.addView(adView);
    }

    /**
     * Title and message are string resource ids, and the single OK button is handled by
     * DialogButtonListener.
     */
    public static void showErrorDialog(final Context context, final int title, final int message) {
        var alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.ok, new DialogButtonListener(3));
        alertDialog.create().show();
    }

    /**
     * Fills a recycled row view for one POI, using score as the distance in metres and weight as
     * the compass bearing. Layout 1 is the richer variant, with three minimum lines and a visible
     * icon. Any other value gives a two-line row without the icon.
     */
    public static void bindListItem(final Context context, final int layout, final View view, final Poi poi) {
        final TextView listItemTextView = view.findViewById(R.id.listItemTextView);
        final TextView listItemDistanceView = view.findViewById(R.id.listItemDistanceView);
        final ImageView listItemImageView = view.findViewById(R.id.listItemImageView);
        final CompassView listItemCompassView = view.findViewById(R.id.listItemCompassView);
        final View listItemIconsView = view.findViewById(R.id.listItemIconsView);
        final ImageView listItemIconsImageView = view.findViewById(R.id.listItemIconsImageView);

        listItemTextView.setMinLines(layout == 1 ? 3 : 2);

        if (layout == 1) {
            // On a watch the distance goes in parentheses after the key on the first line, because
            // the separate distance view is hidden at the end of this method.
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH)) {
                final SpannableStringBuilder text =
                        new SpannableStringBuilder(poi.key + " (" + formatDistance(context, poi.score) + ")\n");
                text.append(FormatUtils.join("\n", poi.getFields(2)));
                listItemTextView.setText(text);
            } else {
                listItemTextView.setText(FormatUtils.join("\n", poi.getRow(2)));
            }
        } else {
            listItemTextView.setText(FormatUtils.join("\n", poi.getFields(2)));
        }

        // Set on every device, although a watch never shows this view.
        listItemDistanceView.setText(formatDistance(context, poi.score));

        listItemImageView.setImageDrawable(IconManager.getInstance().getIcon(poi).icon);
        listItemImageView.setVisibility(layout == 1 ? View.VISIBLE : View.GONE);

        // INVISIBLE rather than GONE keeps the badge's space, so text stays aligned across rows.
        // The badge is hidden on watches, when status icons are switched off, and for sourceType
        // 1.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH)
                || !FeatureFlags.getInstance().showStatusIcons || poi.sourceType == 1) {
            listItemIconsView.setVisibility(View.INVISIBLE);
        } else {
            listItemIconsView.setVisibility(View.VISIBLE);

            int backgroundColor;
            // Ordinals 3, 2 and 1 pick red, yellow and green theme highlights, each with a plain
            // colour fallback, and 0 leaves the background transparent. Any other ordinal throws
            // IncompatibleClassChangeError.
            switch (IntEnum.ordinal(poi.sourceType)) {

                case 3:
                    backgroundColor = MaterialColors.getColor(context, R.attr.colorHighlightRed, Color.RED);
                    break;
                case 2:
                    backgroundColor = MaterialColors.getColor(context, R.attr.colorHighlightYellow, Color.YELLOW);
                    break;
                case 1:
                    backgroundColor = MaterialColors.getColor(context, R.attr.colorHighlightGreen, Color.GREEN);
                    break;
                case 0:
                    backgroundColor = Color.TRANSPARENT;
                    break;
                default:
                    throw new IncompatibleClassChangeError();
            }
            listItemIconsImageView.setBackgroundColor(backgroundColor);
            // SRC_ATOP paints the tint only over the icon's opaque pixels, so the badge background
            // stays visible around it.
            listItemIconsImageView.setImageTintMode(PorterDuff.Mode.SRC_ATOP);

            int imageTint;
            // Picks the on-highlight colour matching the background chosen above, or the primary
            // text colour for the transparent case, with black as the fallback.
            switch (IntEnum.ordinal(poi.sourceType)) {
                case 3:
                    imageTint = MaterialColors.getColor(context, R.attr.colorOnHighlightRed, Color.BLACK);
                    break;
                case 2:
                    imageTint = MaterialColors.getColor(context, R.attr.colorOnHighlightYellow, Color.BLACK);
                    break;
                case 1:
                    imageTint = MaterialColors.getColor(context, R.attr.colorOnHighlightGreen, Color.BLACK);
                    break;
                case 0:
                    imageTint = MaterialColors.getColor(context, android.R.attr.textColorPrimary, Color.BLACK);
                    break;
                default:
                    throw new IncompatibleClassChangeError();
            }
            listItemIconsImageView.setImageTintList(ColorStateList.valueOf(imageTint));
        }

        // The compass appears only off-watch, when the selected origin is the user's location, and
        // while userLocationPending is set.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH)
                && LocationDataModel.getInstance().selectionState.source == LocationOrigin.eUserLocation
                && LocationDataModel.getInstance().userLocationPending) {
            float accuracy;
            if (LocationDataModel.getInstance().hasSelectedLocation()) {
                accuracy = LocationDataModel.getInstance().getSelectedLocation().location.getAccuracy();
            } else {
                // Float.MAX_VALUE doubles to infinity, so without a selected location the accuracy
                // check below is always false.
                accuracy = Float.MAX_VALUE;
            }

            listItemCompassView.setBearing(poi.weight);

            final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Passes the display rotation in degrees so the compass view can offset the bearing
            // for the current screen orientation.
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90 -> listItemCompassView.setOrientation(90);
                case Surface.ROTATION_180 -> listItemCompassView.setOrientation(180);
                case Surface.ROTATION_270 -> listItemCompassView.setOrientation(270);
                default -> listItemCompassView.setOrientation(0);
            }

            // The fix counts as accurate enough when twice its accuracy radius is below the
            // distance. Accuracy 25 m with a POI at 80 m gives 50 < 80, which is true, while a POI
            // at 40 m gives false.
            final boolean isAccurateEnough = accuracy * 2.0f < poi.score;
            listItemCompassView.setIsAccurateEnough(isAccurateEnough);

            listItemCompassView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the compass slot's width so distances line up whether or not the
            // arrow shows.
            listItemCompassView.setVisibility(View.INVISIBLE);
        }

        // On a watch the distance and compass block is removed entirely, because the distance
        // already appears in the row text.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH)) {
            view.findViewById(R.id.listItemDistanceCompassLayout).setVisibility(View.GONE);
        }
    }
}
