/*
 * Gathers static helpers used around the map screen: a stored database version, a drinking-water
 * label, hash map sizing, and conversions between JSONObject, Bundle, JsonReader and JsonWriter
 * forms. It also computes a destination point on a sphere and loads and initialises the maps
 * renderer. getRenderer drives the renderer path: it checks Play services, calls createCreator,
 * which calls loadMapsModule, and then sets up the creator through parcels. The static appContext
 * and renderer fields tie these calls together, so the first successful call fixes both for the
 * whole process. The JSON readers and writers call each other recursively for nested arrays and
 * objects.
 */
package app.maps;

import coroutines.ExceptionHandler;
import coroutines.ExceptionHandlerKey;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;
import android.util.Log;

import androidx.datastore.preferences.protobuf.s1_2;

import com.google.android.gms.internal.ads.jq0;
import com.google.android.gms.internal.ads.ms;
import com.google.android.gms.internal.ads.ra_2;
import com.google.android.gms.maps.model.LatLng;

import de.alratia.fuellocator.R;

import api.ClientOptions;
import api.ConnectionFailureListener;
import api.ConnectionListener;
import checks.Checks;
import client.ClientConfig;
import client.RemoteClient;
import common.FormatUtils;
import contexts.ContextCombiner;
import contexts.EmptyExecutionContext;
import contexts.ExecutionContext;
import creator.CreatorProxy;
import dispatch.BaseExceptionHandler;
import dynamic.ModuleLoader;
import encoding.ValueEncoder;
import json.JsonValue;
import parcels.ParcelWriter;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Members of app.maps.MapHelper that nothing in src/main/java calls (library code merged by
// the minifier, and unused helpers), moved here unchanged from src/main/java.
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
            // The cast truncates toward zero. Example: 13 gives 13 / 0.75 + 1 = 18.33, returned as
            // 18. Float division is used throughout, so very large counts lose some precision
            // before the cast.
            return (int) ((float) i / 0.75f + 1.0F);
        }
        return Integer.MAX_VALUE;
    }

    /**
     * The key is the text of the db_version string resource in the default shared preferences.
     * apply updates the in-memory value at once and writes to disk in the background, so no write
     * error ever reaches the caller.
     */
    public static void setDbVersion(final Context context, final int dbVersion) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(context.getString(R.string.db_version), dbVersion);
        editor.apply();
    }

    /**
     * Matching is case sensitive. Example: "Yes" or "limited" both give the drinking_water text, a
     * colon and a space, then the unknown text.
     */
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

    /**
     * Subclasses build the client from the looper, config, options and both listeners. Nothing in
     * this class calls it.
     */
    public abstract RemoteClient createClient(Context context, Looper looper, ClientConfig config, ClientOptions options, ConnectionListener connectionListener, ConnectionFailureListener failureListener);

    /**
     * Takes the first entry in the map's iteration order. For a LinkedHashMap that is the earliest
     * inserted entry, unless the map was built in access order.
     */
    public static final Map firstEntryAsMap(final LinkedHashMap map) {
        // An empty map throws NoSuchElementException; the result is an immutable single-entry map.
        java.util.Map.Entry first = (Map.Entry) map.entrySet().iterator().next();
        Map singleton = Collections.singletonMap(first.getKey(), first.getValue());
        AppUtils.checkExpressionNotNull(singleton, "with(entries.iterator().\u2026ingletonMap(key, value) }");
        return singleton;
    }

    /**
     * The shared JsonValueSerializer receives the encoder first and the value second, the reverse
     * of this method's parameter order.
     */
    public static void serializeTo(JsonValue value, ValueEncoder encoder) throws IOException {
        JsonValueSerializer.INSTANCE.serialize(encoder, value);
    }

    /**
     * Builds the creator with renderer 0 and reads one int reply from it. When that int is 2, the
     * maps module context is wrapped, written into a parcel from g1 and passed to w3 with code 11.
     * In every case the module's Resources are then wrapped and passed to w3 with code 6.
     * ServicesUnavailableException comes only from the availability check. RemoteException from
     * any parcel call is rethrown wrapped in s1_2.
     */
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
            // Any reply other than 2 skips the context step and goes straight to the resources
            // step below.
            if (readInt == 2) {
                try {
                    ra_2 creator = renderer;
                    // createCreator above has already filled appContext, so this returns the same
                    // module context whose class loader produced the creator.
                    Context mapsContext = loadMapsModule(context, 0);
                    ObjectBinder wrappedContext = new ObjectBinder(mapsContext);
                    Parcel data = creator.g1();
                    ParcelWriter.writeBinder(data, wrappedContext);
                    creator.w3(data, 11);
                } catch (UnsatisfiedLinkError unused) {
                    Log.w("b", "Caught UnsatisfiedLinkError attempting to load the LATEST renderer's native library. Attempting to use the LEGACY renderer instead.");
                    // appContext must be cleared first. Otherwise loadMapsModule would hand back
                    // the cached core module, and createCreator with renderer 1 would load
                    // CreatorImpl from that module again instead of from the legacy one.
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
                // getClass() throws NullPointerException for a null module context before
                // getResources is reached.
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
            // The field is returned rather than the local created, so after the legacy fallback
            // the caller gets the legacy creator.
            return renderer;
        }
        return current;
    }

    /**
     * Returns a Context for a maps dynamite module and caches it in appContext. Example: a first
     * call with renderer 1 tries maps_legacy_dynamite, then maps_dynamite, then the Play services
     * remote context. Whichever succeeds is stored and answers every later call, including calls
     * that ask for renderer 0.
     */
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
                // The retry of maps_dynamite is skipped only when that same module name is the one
                // that just failed.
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

    /**
     * Each key is converted by the runtime type of its value, and a key whose value fits no branch
     * is left out of the result. Example: {"a":1,"b":["x",2],"c":{}} gives int a, String[] b of
     * {"x","2"} and an empty Bundle c.
     */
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
                    // Each numeric wrapper keeps its own Bundle type. An Integer 1 is stored with
                    // putInt and a Double 1.0 with putDouble, so readers must ask for the matching
                    // type.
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
                            // isNull is true for JSONObject.NULL, so such positions are skipped
                            // during the search. Example: [null, null, "a"] stops with i at 3 and
                            // firstElement "a".
                            firstElement = !array.isNull(i) ? array.opt(i) : null;
                            i++;
                        }
                        if (firstElement == null) {
                            ms.g("Expected JSONArray with at least 1 non-null element for key:".concat(String.valueOf(key)));
                        } else if (firstElement instanceof JSONObject) {
                            // Each non-null element is passed to toBundle through optJSONObject. A
                            // later element that is not an object arrives there as null, and that
                            // slot stays null.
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
                            // An array whose first non-null element is itself a JSONArray also
                            // reaches this branch, so arrays of arrays are not put.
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

    /**
     * Returns the very list passed in when it is not null, so several arrays can be gathered into
     * one list. Example: list ["a"] with array ["b","c"] returns that same list, now
     * ["a","b","c"].
     */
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
                // The strings are appended in place, so if getString throws partway, those already
                // added stay in the caller's list.
                strings.add(jsonArray.getString(i));
            }
        }

        return (List) strings;
    }

    /**
     * CreatorImpl is loaded through the class loader of whatever context loadMapsModule returns.
     * Once appContext is cached, that cached module decides the class, whatever preferredRenderer
     * says. An instance that is not an IBinder throws ClassCastException, which none of the catch
     * blocks below handle.
     */
    public static CreatorProxy createCreator(Context context, int preferredRenderer) {
        CreatorProxy creator;
        Log.i("b", "Making Creator dynamically");
        ClassLoader classLoader = loadMapsModule(context, preferredRenderer).getClassLoader();
        try {
            Checks.checkNotNull(classLoader);
            Class<?> creatorClass = classLoader.loadClass("com.google.android.gms.maps.internal.CreatorImpl");
            try {
                // newInstance calls the public no-argument constructor of the loaded class.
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

    /**
     * The handler is looked up in the context under ExceptionHandlerKey. When there is none, or it
     * throws, FormatUtils.handleUncaughtException receives the exception instead. Example: a
     * handler that throws IllegalStateException while handling an IOException makes the fallback
     * receive a RuntimeException caused by the IllegalStateException, with the IOException added
     * as suppressed.
     */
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
        // Only context is checked for null here. base goes into fold or back to the caller
        // unchecked.
        AppUtils.checkParameterNotNull(context, "context");
        // An empty context is not folded, so base comes back unchanged.
        return context != EmptyExecutionContext.INSTANCE ? (ExecutionContext) context.fold(base, ContextCombiner.INSTANCE) : base;
    }

    /**
     * The reader must sit just before an array. On success it is left just after that array's
     * closing bracket, ready for the next token.
     */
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

    /**
     * Example: [1, "a", [true]] gives a JSONArray holding 1.0, "a" and a nested array holding
     * true. The reader ends just after the outer closing bracket.
     */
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

    /**
     * The result stays linked into json, so writes to it show up in json. Example: {"a":5} with
     * key "a" becomes {"a":{}}, and the new empty object is returned.
     */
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

    /**
     * A repeated name overwrites the earlier value, because put replaces by key. Example:
     * {"n":2,"n":"x"} gives {"n":"x"}. Numbers become doubles, as in readJsonArray.
     */
    public static JSONObject readJsonObject(JsonReader reader) throws IOException, JSONException {
        JSONObject object = new JSONObject();
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            JsonToken token = reader.peek();

            // Each branch consumes exactly one value and then leaves the labelled block, so the
            // loop moves on to the next name.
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

    /**
     * The try covers the whole loop, so a failure partway leaves the writer with an open array and
     * the elements written so far.
     */
    public static void writeJsonArray(JsonWriter writer, JSONArray array) throws IOException {
        try {
            writer.beginArray();
            int length = array.length();

            for (int i = 0; i < length; ++i) {
                Object item = array.get(i);
                // Numbers keep their runtime type. A Double 3.0 from readJsonArray is written as
                // 3.0, not 3.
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

    /**
     * Keys are written in the object's iteration order. name returns the same writer, so nested
     * containers continue the same output.
     */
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
                    // As in writeJsonArray, JSONObject.NULL or any other type stops the write with
                    // a JSONException, which the catch wraps in an IOException.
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
                // close also fails with an IOException when the document is incomplete. That case
                // is caught below and returns null as well.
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

            // optJSONObject gives null both for a missing key and for a value that is not an
            // object. Either case ends the walk with null, whether at the top of the next pass or
            // on return.
            jo = jo.optJSONObject(keys[i]);
        }

        return jo;
    }

    /**
     * Maps and lists recurse, so nested Java collections of numbers, booleans, strings and jq0
     * values become nested JSON. Example: a Map {"a": [1, null], 2: "x"} is written as
     * {"a":[1,null]}.
     */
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

        // z is cos(d) minus sin(lat) times sin(newLat). Together with y, it gives the change in
        // longitude through atan2, which covers all quadrants and a zero z.
        final double z = cosDistByR - sinLat * x;
        // The new longitude is the start longitude plus the atan2 offset and is not wrapped here.
        final double newLon = lon + Math.atan2(y, z);
        // For x within -1 to 1, asin keeps the new latitude between -90 and 90 degrees.
        final double newLat = Math.asin(x);

        // Example: centre (0, 0), 1000 m at heading 90 gives x of about 0 and y of about
        // 1.5696e-4, so the result is about (0, 0.008993).
        return new LatLng(Math.toDegrees(newLat), Math.toDegrees(newLon));
    }
}
