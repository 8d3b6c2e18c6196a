package app.maps;

import coroutines.ExceptionHandler;
import coroutines.ExceptionHandlerKey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.datastore.preferences.protobuf.s1_2;

import com.google.ads.mediation.e_2;
import com.google.android.gms.internal.ads.jq0;
import com.google.android.gms.internal.ads.js;
import com.google.android.gms.internal.ads.mm1;
import com.google.android.gms.internal.ads.ms;
import com.google.android.gms.internal.ads.ra_2;
import com.google.android.gms.internal.ads.xv0;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.datepicker.l_2;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.views.CompassView;

import ads.BannerSize;
import ads.BannerView;
import api.ClientOptions;
import api.ConnectionFailureListener;
import api.ConnectionListener;
import checks.Checks;
import client.ClientConfig;
import client.RemoteClient;
import common.FormatUtils;
import config.FeatureFlags;
import contexts.ContextCombiner;
import contexts.EmptyExecutionContext;
import contexts.ExecutionContext;
import creator.CreatorProxy;
import dialogs.DialogClickListener;
import dispatch.BaseExceptionHandler;
import dynamic.ModuleLoader;
import encoding.ValueEncoder;
import enums.AccessibilityMapper;
import icon.IconManager;
import json.JsonValue;
import app.location.LocationDataModel;
import parcels.ParcelWriter;
import app.place.Address;
import app.place.LocationOrigin;
import app.place.Poi;
import playservices.ServicesAvailability;
import playservices.ServicesUnavailableException;
import playservices.ServicesUtil;
import serializers.JsonValueSerializer;
import app.util.AppUtils;
import wrappers.ObjectBinder;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for settings, formatting, ads, maps renderer loading and JSON conversion; the
 * only abstract member is createClient.
 */
public abstract class MapHelper {
    /**
     * Holds the context of whichever maps module loaded first. loadMapsModule returns it whatever
     * renderer is asked for, so it must be cleared before a different module can load.
     */
    public static Context appContext = null;
    /**
     * Process-wide creator, built by getRenderer and returned on later calls.
     */
    public static CreatorProxy renderer;
    public static String[] values;

    public static void setSatelliteMap(final Context context, final int index, final boolean isSatellite) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // index 0 stands for no value
        if (index == 0) {
            throw new NullPointerException();
        }
        // Stored keys are zero-based, so index 1 writes the suffix "_0". Index 0 throws before
        // anything is written.
        editor.putBoolean(context.getString(R.string.is_satellite_key) + "_" + (index - 1), isSatellite);
        editor.apply();
    }

    public static void setWideMapMarkers(final Context context, final int index, final boolean isWideMarker) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (index == 0) {
            throw new NullPointerException();
        }
        // Same zero-based suffix as setSatelliteMap.
        editor.putBoolean(context.getString(R.string.is_wide_map_markers_key) + "_" + (index - 1), isWideMarker);
        editor.apply();
    }

    public static boolean usesKilometers(final Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final String distanceUnit = settings.getString(context.getString(R.string.unit_of_length_key), context.getString(R.string.value_default));
        // The default setting means kilometres everywhere except an exact en_US locale. Any other
        // stored value means miles.
        return distanceUnit.equals(context.getString(R.string.value_kilometers)) || (distanceUnit.equals(context.getString(R.string.value_default)) && !Locale.getDefault().equals(Locale.US));
    }

    public static String formatDistance(final Context context, final double distanceMetre) {
        if (usesKilometers(context)) {
            // The number uses the default locale, so the decimal separator may be a comma.
            // Example: 5000 m shows 5.0 in kilometres; in miles it is 5000 / 1.609 / 1000 = 3.107,
            // shown as 3.1.
            return String.format(Locale.getDefault(), "%.1f ", distanceMetre / 1000) + context.getString(R.string.abbreviation_kilometers);
        }
        return String.format(Locale.getDefault(), "%.1f ", (distanceMetre / 1.609) / 1000) + context.getString(R.string.abbreviation_miles);
    }

    public static String formatSmallDistance(final Context context, final double distanceMetre) {
        if (usesKilometers(context)) {
            // There is no space before the unit here, unlike formatDistance. Example: 100 m shows
            // 100 in metres, or 100 / 0.3048 = 328.08 shown as 328 in feet.
            return String.format(Locale.getDefault(), "%.0f", distanceMetre) + context.getString(R.string.abbreviation_meters);
        }
        return String.format(Locale.getDefault(), "%.0f", distanceMetre / 0.3048) + context.getString(R.string.abbreviation_feet);
    }

    public static boolean isSatelliteMap(final Context context, final int index) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (index == 0) {
            throw new NullPointerException();
        }
        // Same zero-based suffix as setSatelliteMap; an unset key reads as false.
        return settings.getBoolean(context.getString(R.string.is_satellite_key) + "_" + (index - 1), false);
    }

    public static boolean isWideMapMarkers(final Context context, final int index) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (index == 0) {
            throw new NullPointerException();
        }
        // Same zero-based suffix; an unset key reads as false.
        return settings.getBoolean(context.getString(R.string.is_wide_map_markers_key) + "_" + (index - 1), false);
    }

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

    public static int getMaxCount(final Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final String maxCountVal = settings.getString(context.getString(R.string.max_count_key), context.getString(R.string.value_20));
        // A stored value that is not an integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(maxCountVal);
    }

    // Capacity for a hash map that holds the given number of entries
    public static int growCapacity(final int i) {
        // Negative counts pass through unchanged; counts 0 to 2 get one spare slot, e.g. 2 gives
        // 3.
        if (i < 0) {
            return i;
        }
        if (i < 3) {
            return i + 1;
        }
        // Sized so the count stays under the 0.75 load factor and the map does not resize.
        // Example: 12 gives 12 / 0.75 + 1 = 17. From 2^30 on, the result is Integer.MAX_VALUE.
        if (i < (1 << 30)) {
            return (int) ((float) i / 0.75f + 1.0F);
        }
        return Integer.MAX_VALUE;
    }

    public static boolean[] getFilterStates(final Context context) {
        // Defaults to 15 filters, and each unset filter counts as on. A negative stored size makes
        // the array allocation throw.
        final int size = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.filter_key) + "_size", 15);
        final boolean[] states = new boolean[size];
        for (int i = 0; i < size; i++) {
            states[i] = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.filter_key) + "_" + i, true);
        }
        return states;
    }

    public static boolean shouldShowDisclaimer(final Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // When unset, the feature flag decides.
        return settings.getBoolean(context.getResources().getString(R.string.show_disclaimer_key), FeatureFlags.getInstance().showDisclaimer);
    }

    public static void setDbVersion(final Context context, final int dbVersion) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(context.getString(R.string.db_version), dbVersion);
        editor.apply();
    }

    public static boolean hasStoredAddress(final Context context, final double lat, final double lon) {
        // The key is the prefix followed by Double.toString of lat and lon with no separator; e.g.
        // 52.5 and 13.4 give "52.513.4". Saving and reading must use the same doubles.
        return PreferenceManager.getDefaultSharedPreferences(context).contains(context.getString(R.string.street_key) + lat + lon);
    }

    public static Address loadStoredAddress(final Context context, final double lat, final double lon) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing fields come back as empty strings, never null.
        final String street = sp.getString(context.getString(R.string.street_key) + lat + lon, "");
        final String houseNumber = sp.getString(context.getString(R.string.houseNumber_key) + lat + lon, "");
        final String postalCode = sp.getString(context.getString(R.string.postalCode_key) + lat + lon, "");
        final String city = sp.getString(context.getString(R.string.city_key) + lat + lon, "");
        final String country = sp.getString(context.getString(R.string.countryCode_key) + lat + lon, "");
        return new Address(street, houseNumber, postalCode, city, country);
    }

    public static String getDrinkingWaterText(final Context context, final String drinkingWaterValue) {
        // Only lowercase "yes" and "no" are translated. A null value throws NullPointerException
        // from the switch.
        String translatedValue = switch (drinkingWaterValue) {
            case "no" -> context.getString(R.string.no);
            case "yes" -> context.getString(R.string.yes);
            default -> context.getString(R.string.unknown);
        };
        return context.getString(R.string.drinking_water) + ": " + translatedValue;
    }

    public abstract RemoteClient createClient(Context context, Looper looper, ClientConfig config, ClientOptions options, ConnectionListener connectionListener, ConnectionFailureListener failureListener);

    public static final Map firstEntryAsMap(final LinkedHashMap map) {
        // An empty map throws NoSuchElementException; the result is an immutable single-entry map.
        java.util.Map.Entry first = (Map.Entry) map.entrySet().iterator().next();
        Map singleton = Collections.singletonMap(first.getKey(), first.getValue());
        AppUtils.checkExpressionNotNull(singleton, "with(entries.iterator().\u2026ingletonMap(key, value) }");
        return singleton;
    }

    public static boolean useGenericIcons(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.use_generic_icons_key), context.getResources().getBoolean(R.bool.use_generic_icons_default_val));
    }

    public static void loadAdBanner(final Activity activity, final String adViewId) {
        // Width comes from the activity's display metrics and height from the application
        // context's, both in dp.
        int widthDp = (int) (activity.getResources().getDisplayMetrics().widthPixels / activity.getResources().getDisplayMetrics().density);
        final BannerSize standardSize = BannerSize.standard;
        final xv0 adsState = js.b;

        Resources resources = (activity.getApplicationContext() != null ? activity.getApplicationContext() : activity).getResources();
        DisplayMetrics displayMetrics;
        int heightDp;
        if (resources != null && (displayMetrics = resources.getDisplayMetrics()) != null
                && resources.getConfiguration() != null) {
            heightDp = Math.round(displayMetrics.heightPixels / displayMetrics.density);
        } else {
            // -1 marks an unknown screen height and leads to the invalid banner size.
            heightDp = -1;
        }

        // Adaptive banner height, capped at 15 % of the screen height
        final BannerSize adSize;
        if (heightDp == -1) {
            adSize = BannerSize.invalid;
        } else {
            // The cap is 15% of the screen height, never above 90 dp. Example: a screen 640 dp
            // high gives min(90, 96) = 90.
            int maxHeight = Math.min(90, Math.round(heightDp * 0.15F));
            // Height scales with width in steps and is clamped to the cap, but the 50 dp floor
            // wins over the cap. Example: 360 dp wide gives round(360 / 320 * 50) = 56, and 700 dp
            // wide gives round(700 / 728 * 90) = 87. A screen 300 dp high caps at 45 and still
            // gets 50.
            int height = Math.max(Math.min(widthDp > 655 ? Math.round(widthDp / 728.0F * 90.0F)
                    : widthDp > 632 ? 81
                    : widthDp > 526 ? Math.round(widthDp / 468.0F * 60.0F) : widthDp > 432 ? 68 : Math.round(widthDp / 320.0F * 50.0F), maxHeight),
                    50);
            adSize = new BannerSize(widthDp, height);
        }
        // The adaptive flag is set on the invalid size as well.
        adSize.adaptive = true;

        // The activity layout must contain adViewContainer with adTextView inside it; otherwise
        // the lookups return null and the calls below throw.
        FrameLayout frameLayout = activity.findViewById(R.id.adViewContainer);

        TextView adTextView = frameLayout.findViewById(R.id.adTextView);

        final BannerView adView = new BannerView(activity);
        adView.setId(R.id.adView);
        adView.setAdUnitId(adViewId);
        adView.setAdSize(adSize);
        adView.setAdListener(new e_2(adTextView, adView));

        adTextView.setOnClickListener(new l_2(activity, 7));

        // The LinearLayout params assume the container's parent is a LinearLayout. The container
        // height is fixed to the banner height before the view is added.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(activity));
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.addView(adView);
    }

    public static void serializeTo(JsonValue value, ValueEncoder encoder) throws IOException {
        JsonValueSerializer.INSTANCE.serialize(encoder, value);
    }

    public static CreatorProxy getRenderer(Context context) throws ServicesUnavailableException {
        Checks.checkNotNull(context);
        Log.d("b", "preferredRenderer: ".concat("null"));
        // The creator is built once and kept in renderer; later calls return it without checking
        // services availability again.
        CreatorProxy current = renderer;
        if (current == null) {
            int versionCode = ServicesAvailability.versionCode;
            // Zero means Play services are available at this minimum version; any other result is
            // thrown as ServicesUnavailableException before a creator is made.
            int availability = ServicesUtil.checkAvailability(context, 13400000);
            if (availability != 0) {
                throw new ServicesUnavailableException(availability);
            }
            CreatorProxy created = createCreator(context, 0);
            renderer = created;
            int readInt;
            try {
                // The reply parcel is recycled only after its int is read; a RemoteException skips
                // the recycle and is rethrown wrapped.
                Parcel reply = created.K0(created.g1(), 9);
                readInt = reply.readInt();
                reply.recycle();
            } catch (RemoteException e11) {
                throw new s1_2(e11);
            }
            if (readInt == 2) {
                try {
                    ra_2 creator = renderer;
                    Context mapsContext = loadMapsModule(context, 0);
                    ObjectBinder wrappedContext = new ObjectBinder(mapsContext);
                    Parcel data = creator.g1();
                    ParcelWriter.writeBinder(data, wrappedContext);
                    creator.w3(data, 11);
                } catch (UnsatisfiedLinkError unused) {
                    Log.w("b", "Caught UnsatisfiedLinkError attempting to load the LATEST renderer's native library. Attempting to use the LEGACY renderer instead.");
                    appContext = null;
                    renderer = createCreator(context, 1);
                } catch (RemoteException e12) {
                    throw new s1_2(e12);
                }
            }
            try {
                // After the legacy fallback, appContext already holds the legacy module, so this
                // call returns it even though it asks for renderer 0.
                ra_2 creator = renderer;
                Context mapsContext = loadMapsModule(context, 0);
                mapsContext.getClass();
                Resources resources = mapsContext.getResources();
                ObjectBinder wrappedResources = new ObjectBinder(resources);
                Parcel data = creator.g1();
                ParcelWriter.writeBinder(data, wrappedResources);
                data.writeInt(18020000);
                creator.w3(data, 6);
            } catch (RemoteException e10) {
                throw new s1_2(e10);
            }
            return renderer;
        }
        return current;
    }

    public static Context loadMapsModule(Context context, int preferredRenderer) {
        Context cached = appContext;
        // Only the first successful load is cached; once appContext is set, the preferredRenderer
        // argument is ignored.
        if (cached == null) {
            String moduleName = "com.google.android.gms.maps_core_dynamite";
            // Renderer 1 selects the legacy module, and any other value selects the core module.
            if (preferredRenderer == 1) {
                moduleName = "com.google.android.gms.maps_legacy_dynamite";
            }
            Context moduleContext;
            try {
                // Fallback order is the named module, then maps_dynamite, then the Play services
                // remote context. Each failure is logged and not thrown.
                moduleContext = ModuleLoader.load(context, ModuleLoader.preferredStrategy, moduleName).moduleContext;
            } catch (Exception e) {
                if (!moduleName.equals("com.google.android.gms.maps_dynamite")) {
                    try {
                        Log.d("b", "Attempting to load maps_dynamite again.");
                        moduleContext = ModuleLoader.load(context, ModuleLoader.preferredStrategy, "com.google.android.gms.maps_dynamite").moduleContext;
                    } catch (Exception e2) {
                        Log.e("b", "Failed to load maps module, use pre-Chimera", e2);
                        int versionCode = ServicesAvailability.versionCode;
                        moduleContext = ServicesUtil.getRemoteContext(context);
                    }
                } else {
                    Log.e("b", "Failed to load maps module, use pre-Chimera", e);
                    int versionCode = ServicesAvailability.versionCode;
                    moduleContext = ServicesUtil.getRemoteContext(context);
                }
            }
            appContext = moduleContext;
            return moduleContext;
        }
        return cached;
    }

    public static Bundle toBundle(final JSONObject json) {
        // A null object gives a null Bundle. Nested objects recurse, so the Bundle depth follows
        // the JSON depth.
        if (json == null) {
            return null;
        }
        final Iterator<String> keys = json.keys();
        Bundle bundle = new Bundle();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt returns null only for a missing key. A JSON null arrives as JSONObject.NULL and
            // ends in the unsupported-type log below.
            Object value = json.opt(key);
            if (value != null) {
                if (value instanceof Boolean) {
                    bundle.putBoolean(key, ((Boolean) value).booleanValue());
                } else if (value instanceof Double) {
                    bundle.putDouble(key, ((Double) value).doubleValue());
                } else if (value instanceof Integer) {
                    bundle.putInt(key, ((Integer) value).intValue());
                } else if (value instanceof Long) {
                    bundle.putLong(key, ((Long) value).longValue());
                } else if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    // Empty arrays are left out of the bundle entirely, and so are arrays whose
                    // elements are all null.
                    if (array.length() != 0) {
                        int length = array.length();
                        // The first non-null element decides the array type
                        Object firstElement = null;
                        int i = 0;
                        while (true) {
                            if (firstElement != null || i >= length) {
                                break;
                            }
                            firstElement = !array.isNull(i) ? array.opt(i) : null;
                            i++;
                        }
                        if (firstElement == null) {
                            ms.g("Expected JSONArray with at least 1 non-null element for key:".concat(String.valueOf(key)));
                        } else if (firstElement instanceof JSONObject) {
                            Bundle[] bundles = new Bundle[length];
                            for (int i2 = 0; i2 < length; i2++) {
                                // Null elements stay null in the Bundle array, and the array keeps
                                // the JSON length.
                                bundles[i2] = !array.isNull(i2) ? toBundle(array.optJSONObject(i2)) : null;
                            }
                            bundle.putParcelableArray(key, bundles);
                        } else if (firstElement instanceof Number) {
                            // Every number becomes a double, and later elements go through
                            // optDouble, so a null or non-numeric element becomes NaN. Example:
                            // [1, 2.5, null] gives {1.0, 2.5, NaN}.
                            double[] doubles = new double[array.length()];
                            for (int i3 = 0; i3 < length; i3++) {
                                doubles[i3] = array.optDouble(i3);
                            }
                            bundle.putDoubleArray(key, doubles);
                        } else if (firstElement instanceof CharSequence) {
                            String[] strings = new String[length];
                            for (int i4 = 0; i4 < length; i4++) {
                                // Non-string elements after the first are converted to their
                                // string form; nulls stay null.
                                strings[i4] = !array.isNull(i4) ? array.optString(i4) : null;
                            }
                            bundle.putStringArray(key, strings);
                        } else if (firstElement instanceof Boolean) {
                            boolean[] booleans = new boolean[length];
                            for (int i5 = 0; i5 < length; i5++) {
                                // Elements that are not booleans come out as false.
                                booleans[i5] = array.optBoolean(i5);
                            }
                            bundle.putBooleanArray(key, booleans);
                        } else {
                            ms.g(String.format("JSONArray with unsupported type %s for key:%s", firstElement.getClass().getCanonicalName(), key));
                        }
                    }
                } else if (value instanceof JSONObject) {
                    bundle.putBundle(key, toBundle((JSONObject) value));
                } else {
                    ms.g("Unsupported type for key:".concat(String.valueOf(key)));
                }
            }
        }
        return bundle;
    }

    public static List jsonToStringList(final JSONArray jsonArray, ArrayList list) throws JSONException {
        ArrayList result = list;
        // Strings are appended to the given list, or to a new one when it is null. A null array
        // returns the list unchanged.
        if (list == null) {
            result = new ArrayList();
        }
        List strings = (List) result;
        if (jsonArray != null) {
            int size = jsonArray.length();

            for (int i = 0; i < size; ++i) {
                strings.add(jsonArray.getString(i));
            }
        }

        return (List) strings;
    }

    public static CreatorProxy createCreator(Context context, int preferredRenderer) {
        CreatorProxy creator;
        Log.i("b", "Making Creator dynamically");
        ClassLoader classLoader = loadMapsModule(context, preferredRenderer).getClassLoader();
        try {
            Checks.checkNotNull(classLoader);
            Class<?> creatorClass = classLoader.loadClass("com.google.android.gms.maps.internal.CreatorImpl");
            try {
                Object instance = creatorClass.newInstance();
                if (instance == null) {
                    creator = null;
                } else {
                    // A creator loaded into this process may answer queryLocalInterface with
                    // itself; otherwise the binder is wrapped in a CreatorProxy.
                    IInterface localInterface = ((IBinder) instance).queryLocalInterface("com.google.android.gms.maps.internal.ICreator");
                    creator = localInterface instanceof CreatorProxy ? (CreatorProxy) localInterface : new CreatorProxy((IBinder) instance, "com.google.android.gms.maps.internal.ICreator", 4);
                }
                return creator;
            } catch (InstantiationException e) {
                throw new IllegalStateException("Unable to instantiate the dynamic class ".concat(creatorClass.getName()), e);
            } catch (IllegalAccessException e11) {
                throw new IllegalStateException("Unable to call the default constructor of ".concat(creatorClass.getName()), e11);
            }
        } catch (ClassNotFoundException e2) {
            // Every loading failure becomes an IllegalStateException, so callers see one exception
            // type.
            throw new IllegalStateException("Unable to find dynamic class com.google.android.gms.maps.internal.CreatorImpl", e2);
        }
    }

    public static final void handleCoroutineException(ExecutionContext context, Throwable exception) {
        try {
            // A failing cast to BaseExceptionHandler happens inside the try, so it is handled like
            // an exception thrown by the handler itself.
            ExceptionHandler handler = (ExceptionHandler) context.get(ExceptionHandlerKey.INSTANCE);
            if (handler != null) {
                ((BaseExceptionHandler) handler).handleException(context, exception);
                return;
            }
        } catch (Throwable th) {
            // If the handler rethrew the same exception, it is passed on as is. Any other
            // throwable wraps it and keeps the original as suppressed.
            if (exception != th) {
                RuntimeException runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", th);
                FormatUtils.addSuppressed(runtimeException, exception);
                exception = runtimeException;
            }
            FormatUtils.handleUncaughtException(context, exception);
            return;
        }
        // Reached when no handler is installed; both paths end in the same uncaught-exception
        // handling.
        FormatUtils.handleUncaughtException(context, exception);
    }

    public static ExecutionContext mergeContexts(ExecutionContext base, ExecutionContext context) {
        AppUtils.checkParameterNotNull(context, "context");
        // An empty context is not folded, so base comes back unchanged.
        return context != EmptyExecutionContext.INSTANCE ? (ExecutionContext) context.fold(base, ContextCombiner.INSTANCE) : base;
    }

    public static ArrayList readStringList(JsonReader reader) throws IOException {
        ArrayList list = new ArrayList();
        reader.beginArray();

        while (reader.hasNext()) {
            // nextString also accepts numbers as their string form; any other token throws.
            list.add(reader.nextString());
        }

        reader.endArray();
        return list;
    }

    public static JSONArray readJsonArray(JsonReader reader) throws IOException, JSONException {
        JSONArray array = new JSONArray();
        reader.beginArray();

        while (reader.hasNext()) {
            JsonToken token = reader.peek();
            if (JsonToken.BEGIN_ARRAY.equals(token)) {
                array.put((Object) readJsonArray(reader));
            } else if (JsonToken.BEGIN_OBJECT.equals(token)) {
                array.put((Object) readJsonObject(reader));
            } else if (JsonToken.BOOLEAN.equals(token)) {
                array.put(reader.nextBoolean());
            } else if (JsonToken.NUMBER.equals(token)) {
                // Numbers are always read as double, so 3 becomes 3.0.
                array.put(reader.nextDouble());
            } else {
                // A JSON null or any other token throws IllegalStateException.
                if (!JsonToken.STRING.equals(token)) {
                    throw new IllegalStateException("unexpected json token: ".concat(String.valueOf(token)));
                }

                array.put(reader.nextString());
            }
        }

        reader.endArray();
        return array;
    }

    public static JSONObject getOrCreateObject(String key, JSONObject json) throws JSONException {
        JSONObject nested;
        try {
            // A missing key, or a value that is not an object, is replaced by a new empty object
            // that overwrites the old value.
            nested = json.getJSONObject(key);
        } catch (JSONException e) {
            nested = new JSONObject();
            json.put(key, nested);
        }
        return nested;
    }

    public static JSONObject readJsonObject(JsonReader reader) throws IOException, JSONException {
        JSONObject object = new JSONObject();
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            JsonToken token = reader.peek();

            readValue:
            {
                if (JsonToken.BEGIN_ARRAY.equals(token)) {
                    object.put(name, readJsonArray(reader));
                    break readValue;
                }

                if (JsonToken.BEGIN_OBJECT.equals(token)) {
                    object.put(name, readJsonObject(reader));
                    break readValue;
                }

                if (JsonToken.BOOLEAN.equals(token)) {
                    object.put(name, reader.nextBoolean());
                    break readValue;
                }

                if (JsonToken.NUMBER.equals(token)) {
                    object.put(name, reader.nextDouble());
                    break readValue;
                }

                // Same rule as readJsonArray: null values are not accepted.
                if (!JsonToken.STRING.equals(token)) {
                    throw new IllegalStateException("unexpected json token: ".concat(String.valueOf(token)));
                }

                object.put(name, reader.nextString());
            }
        }

        reader.endObject();
        return object;
    }

    public static void writeJsonArray(JsonWriter writer, JSONArray array) throws IOException {
        try {
            writer.beginArray();
            int length = array.length();

            for (int i = 0; i < length; ++i) {
                Object item = array.get(i);
                if (item instanceof String) {
                    writer.value((String) item);
                } else if (item instanceof Number) {
                    writer.value((Number) item);
                } else if (item instanceof Boolean) {
                    writer.value((Boolean) item);
                } else if (item instanceof JSONObject) {
                    writeJsonObject(writer, (JSONObject) item);
                } else {
                    // JSONObject.NULL and other types fail here. The catch below turns the
                    // JSONException into an IOException for callers.
                    if (!(item instanceof JSONArray)) {
                        throw new JSONException("unable to write field: " + item);
                    }

                    writeJsonArray(writer, (JSONArray) item);
                }
            }

            writer.endArray();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static void writeJsonObject(JsonWriter writer, JSONObject object) throws IOException {
        try {
            writer.beginObject();
            Iterator keys = object.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                Object value = object.get(key);
                if (value instanceof String) {
                    writer.name(key).value((String) value);
                } else if (value instanceof Number) {
                    writer.name(key).value((Number) value);
                } else if (value instanceof Boolean) {
                    writer.name(key).value((Boolean) value);
                } else if (value instanceof JSONObject) {
                    writeJsonObject(writer.name(key), (JSONObject) value);
                } else {
                    if (!(value instanceof JSONArray)) {
                        throw new JSONException("unable to write field: " + value);
                    }

                    writeJsonArray(writer.name(key), (JSONArray) value);
                }
            }

            writer.endObject();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static String toJsonString(jq0 data) {
        String result = null;
        // A null input gives null. On a write error, the partly written buffer is dropped and null
        // is returned.
        if (data != null) {
            StringWriter buffer = new StringWriter();

            try {
                JsonWriter writer = new JsonWriter(buffer);
                writeValue(writer, data);
                writer.close();
            } catch (IOException e) {
                ms.e("Error when writing JSON.", e);
                return result;
            }

            result = buffer.toString();
        }

        return result;
    }

    // Follows all keys except the last one
    public static JSONObject getNestedObject(JSONObject jo, String[] keys) {
        // Example: keys {"a","b","c"} return the object under a.b, leaving "c" for the caller.
        // With one key or none, jo comes back unchanged, and a missing step yields null.
        for (int i = 0; i < keys.length - 1; ++i) {
            if (jo == null) {
                return null;
            }

            jo = jo.optJSONObject(keys[i]);
        }

        return jo;
    }

    public static void writeValue(JsonWriter writer, Object value) throws IOException {
        if (value == null) {
            writer.nullValue();
        } else if (value instanceof Number) {
            writer.value((Number) value);
        } else if (value instanceof Boolean) {
            writer.value((Boolean) value);
        } else if (value instanceof String) {
            writer.value((String) value);
        } else if (value instanceof jq0) {
            writeJsonObject(writer, ((jq0) value).d);
        } else if (value instanceof Map) {
            writer.beginObject();
            Iterator entries = ((Map) value).entrySet().iterator();

            Object element;
            while (entries.hasNext()) {
                java.util.Map.Entry entry = (java.util.Map.Entry) entries.next();
                element = entry.getKey();
                // Entries with non-String keys are skipped without output.
                if (element instanceof String) {
                    Object entryValue = entry.getValue();
                    writeValue(writer.name((String) element), entryValue);
                }
            }

            writer.endObject();
        } else if (value instanceof List) {
            writer.beginArray();
            Iterator items = ((List) value).iterator();

            while (items.hasNext()) {
                Object item = items.next();
                writeValue(writer, item);
            }

            writer.endArray();
        } else {
            // Unsupported types are written as JSON null instead of failing.
            writer.nullValue();
        }
    }

    // Point at the given distance (metres) and bearing (degrees) from centre, mean earth radius 6371009 m
    public static LatLng destinationPoint(final LatLng centre, final double radius, final double heading) {
        // Distance over radius gives the angular distance in radians. Example: 1000 m gives about
        // 1.5696e-4 rad, roughly 0.009 degrees of latitude at heading 0.
        final double distByR = radius / 6371009.0;
        final double bearingRad = Math.toRadians(heading);
        final double lat = Math.toRadians(centre.latitude);
        final double lon = Math.toRadians(centre.longitude);

        final double cosDistByR = Math.cos(distByR);
        final double sinDistByR = Math.sin(distByR);

        final double sinLat = Math.sin(lat);
        final double cosLat = Math.cos(lat);

        // x is the sine of the new latitude. With radius 0 it equals sinLat, y is 0, and the
        // centre comes back unchanged.
        final double x = cosDistByR * sinLat + sinDistByR * cosLat * Math.cos(bearingRad);

        final double y = Math.sin(bearingRad) * (sinDistByR * cosLat);

        final double z = cosDistByR - sinLat * x;
        // The new longitude is the start longitude plus the atan2 offset and is not wrapped here.
        final double newLon = lon + Math.atan2(y, z);
        final double newLat = Math.asin(x);

        return new LatLng(Math.toDegrees(newLat), Math.toDegrees(newLon));
    }

    public static void showErrorDialog(final Context context, final int title, final int message) {
        var alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.ok, new DialogClickListener(3));
        alertDialog.create().show();
    }

    public static void bindListItem(final Context context, final int layout, final View view, final Poi poi) {
        final TextView listItemTextView = view.findViewById(R.id.listItemTextView);
        final TextView listItemDistanceView = view.findViewById(R.id.listItemDistanceView);
        final ImageView listItemImageView = view.findViewById(R.id.listItemImageView);
        final CompassView listItemCompassView = view.findViewById(R.id.listItemCompassView);
        final View listItemIconsView = view.findViewById(R.id.listItemIconsView);
        final ImageView listItemIconsImageView = view.findViewById(R.id.listItemIconsImageView);

        // Layout 1 shows three lines and the POI icon; any other layout shows two lines and no
        // icon.
        listItemTextView.setMinLines(layout == 1 ? 3 : 2);

        if (layout == 1) {
            // On watches, the name and distance go into the text because the separate distance and
            // compass layout is hidden below.
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH)) {
                final SpannableStringBuilder text =
                        new SpannableStringBuilder(poi.name + " (" + formatDistance(context, poi.distance) + ")\n");
                text.append(FormatUtils.join("\n", poi.getLines(2)));
                listItemTextView.setText(text);
            } else {
                listItemTextView.setText(FormatUtils.join("\n", poi.getLinesWithName(2)));
            }
        } else {
            listItemTextView.setText(FormatUtils.join("\n", poi.getLines(2)));
        }

        listItemDistanceView.setText(formatDistance(context, poi.distance));

        listItemImageView.setImageDrawable(IconManager.getInstance().getIcon(poi).drawable);
        listItemImageView.setVisibility(layout == 1 ? View.VISIBLE : View.GONE);

        // Status icons are hidden on watches, when the feature flag is off, and for status 1.
        // INVISIBLE keeps their space in the row.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH)
                || !FeatureFlags.getInstance().showStatusIcons || poi.status == 1) {
            listItemIconsView.setVisibility(View.INVISIBLE);
        } else {
            listItemIconsView.setVisibility(View.VISIBLE);

            int backgroundColor;
            // A status that maps outside 0 to 3 throws IncompatibleClassChangeError.
            switch (AccessibilityMapper.ordinal(poi.status)) {

                case 3:
                    backgroundColor = mm1.g(context, R.attr.colorHighlightRed, Color.RED);
                    break;
                case 2:
                    backgroundColor = mm1.g(context, R.attr.colorHighlightYellow, Color.YELLOW);
                    break;
                case 1:
                    backgroundColor = mm1.g(context, R.attr.colorHighlightGreen, Color.GREEN);
                    break;
                case 0:
                    backgroundColor = Color.TRANSPARENT;
                    break;
                default:
                    throw new IncompatibleClassChangeError();
            }
            listItemIconsImageView.setBackgroundColor(backgroundColor);
            listItemIconsImageView.setImageTintMode(PorterDuff.Mode.SRC_ATOP);

            int imageTint;
            switch (AccessibilityMapper.ordinal(poi.status)) {
                case 3:
                    imageTint = mm1.g(context, R.attr.colorOnHighlightRed, Color.BLACK);
                    break;
                case 2:
                    imageTint = mm1.g(context, R.attr.colorOnHighlightYellow, Color.BLACK);
                    break;
                case 1:
                    imageTint = mm1.g(context, R.attr.colorOnHighlightGreen, Color.BLACK);
                    break;
                case 0:
                    imageTint = mm1.g(context, android.R.attr.textColorPrimary, Color.BLACK);
                    break;
                default:
                    throw new IncompatibleClassChangeError();
            }
            listItemIconsImageView.setImageTintList(ColorStateList.valueOf(imageTint));
        }

        // The compass shows only off watches, when searching around the user's own location, and
        // with the compass enabled.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH)
                && LocationDataModel.getInstance().searchCenter.origin == LocationOrigin.eUserLocation
                && LocationDataModel.getInstance().compassEnabled) {
            float accuracy;
            if (LocationDataModel.getInstance().hasLocation()) {
                accuracy = LocationDataModel.getInstance().getLocation().location.getAccuracy();
            } else {
                accuracy = Float.MAX_VALUE;
            }

            listItemCompassView.setBearing(poi.bearing);

            final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Display rotation is passed on so the bearing is drawn relative to the screen; any
            // other value counts as 0.
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90 -> listItemCompassView.setOrientation(90);
                case Surface.ROTATION_180 -> listItemCompassView.setOrientation(180);
                case Surface.ROTATION_270 -> listItemCompassView.setOrientation(270);
                default -> listItemCompassView.setOrientation(0);
            }

            // The compass counts as accurate only when twice the location accuracy is under the
            // distance to the POI. Example: 30 m accuracy and 100 m distance gives 60 < 100, so it
            // is accurate. Without a location, Float.MAX_VALUE doubled is infinity and is never
            // accurate.
            final boolean isAccurateEnough = accuracy * 2.0f < poi.distance;
            listItemCompassView.setIsAccurateEnough(isAccurateEnough);

            listItemCompassView.setVisibility(View.VISIBLE);
        } else {
            listItemCompassView.setVisibility(View.INVISIBLE);
        }

        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH)) {
            view.findViewById(R.id.listItemDistanceCompassLayout).setVisibility(View.GONE);
        }
    }
}
