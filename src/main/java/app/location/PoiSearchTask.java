/*
 * Runs a point-of-interest search on a background thread for one ViewState, which each subclass
 * supplies through getState. onPreExecute captures the state's selected location as currentFix.
 * doInBackground then either reads nearby rows from the local POI database or reuses the cached
 * POI list, refetching from Wikipedia, Overpass servers and an optional places service only when
 * the fix has moved far enough. handleResult, called by a subclass with the background result,
 * sets the state's status, fills in missing addresses, records min/max ranges of extra values and
 * may start a fuel price fetch.
 */
package app.location;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import de.alratia.fuellocator.R;

import app.accessibility.IntEnum;

import app.config.ConfigManager;

import parser.WikipediaParser;

import data.PoiDatabase;

import app.geocode.AddressLookupTask;

import listener.PoiSearchListener;

import app.crash.CrashLogger;

import app.maps.MapHelper;

import parser.OverpassParser;
import parser.OverpassResponseParser;

import app.place.Address;
import app.place.DataSource;
import app.place.LocationFix;
import app.place.LocationOrigin;
import app.place.Poi;
import app.place.ResultStatus;
import app.place.ServiceState;

import app.state.ViewState;

import app.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TreeSet;

import uk.recurse.geocoding.reverse.Country;
import uk.recurse.geocoding.reverse.ReverseGeocoder;

public abstract class PoiSearchTask extends AsyncTask implements PoiSearchListener {
    /**
     * Set once in onPreExecute; every distance, bearing and request URL in the background work is
     * taken from this fix.
     */
    public LocationFix currentFix;
    /**
     * True when the state's origin was the model's selected source at start; it gates every
     * listener callback in this class.
     */
    public boolean isSelected;
    public final LocationDataModel dataModel;
    public final Context context;

    /**
     * Chooses which view of the data model this task reads and writes; all cached lists, status
     * and search centre live there.
     */
    public abstract ViewState getState();

    public PoiSearchTask(LocationDataModel locationDataModel, Context context) {
        this.dataModel = locationDataModel;
        this.context = context;
    }

    /**
     * Removes from second every POI lying under 50 metres from any POI already in first, then
     * appends what remains to first; both lists are changed in place. POIs in second are not
     * compared with each other, so close neighbours inside second both survive. Example: a POI 30
     * m from one in first is dropped, one 80 m from all of them is appended.
     */
    public static void mergeDistinct(ArrayList<Poi> first, ArrayList<Poi> second) {
        Iterator<Poi> it2 = second.iterator();
        while (it2.hasNext()) {
            Poi next = it2.next();
            Iterator<Poi> it3 = first.iterator();
            while (true) {
                if (it3.hasNext()) {
                    if (next.fix.location.distanceTo(it3.next().fix.location) < 50.0f) {
                        // Removing through the outer iterator keeps that traversal valid while
                        // second shrinks.
                        it2.remove();
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        first.addAll(second);
    }

    /**
     * Downloads and parses POIs from the Overpass server picked by index i (1 to 3 in
     * doInBackground). On an IOException it logs the exception and any error stream and returns
     * null; the connection is closed in every case.
     */
    public final ArrayList<Poi> fetchOverpass(int i) {
        Context context = this.context;
        HttpURLConnection find = null;
        try {
            find = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(AppUtils.buildOverpassUrl(context, this.currentFix.location, i)).openConnection());
            // Only the first server gets explicit timeouts, 10 s to connect and 15 s to read; the
            // others keep the connection defaults.
            if (i == 1) {
                find.setConnectTimeout(10000);
                find.setReadTimeout(15000);
            }
            BufferedInputStream bufferedInputStream = new BufferedInputStream(find.getInputStream());
            return new OverpassParser(context, this.currentFix, this).parse(bufferedInputStream);
        } catch (IOException e) {
            CrashLogger.getInstance().logException(e);
            if (find != null) {
                CrashLogger.getInstance().logErrorStream(find.getErrorStream());
                return null;
            }
            return null;
        } finally {
            if (find != null) {
                find.disconnect();
            }
        }
    }

    /**
     * Same pattern as fetchOverpass for Wikipedia articles in the given language code; null means
     * the request or parsing raised an IOException.
     */
    public final ArrayList<Poi> fetchWikipedia(String str) {
        Context context = this.context;
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(AppUtils.buildWikipediaUrl(context, this.currentFix.location, str)).openConnection());
            BufferedInputStream bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            return new WikipediaParser(context, this.currentFix, str, this).parse(bufferedInputStream);
        } catch (IOException e) {
            CrashLogger.getInstance().logException(e);
            if (httpURLConnection != null) {
                CrashLogger.getInstance().logErrorStream(httpURLConnection.getErrorStream());
            }
            return null;
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Sorts the state's full POI list in place with Poi's natural order, optionally filters it by
     * category, and returns a new list holding at most MapHelper.getMaxCount entries, so later
     * changes to the result do not touch allPois.
     */
    public final ArrayList<Poi> selectPois() {
        ArrayList<Poi> arrayList = getState().allPois;
        Collections.sort(arrayList);
        Context context = this.context;
        // Only packages whose name contains aroundme apply the per-category filter switches from
        // MapHelper.
        if (context.getPackageName().contains("aroundme")) {
            boolean[] filterStates = MapHelper.getFilterStates(context);
            ArrayList filtered = new ArrayList();
            Iterator<Poi> it = arrayList.iterator();
            while (it.hasNext()) {
                Poi next = it.next();
                String str = next.source.description;
                // Index into filterStates for each known category. Unknown descriptions stay -1
                // and are dropped. filterStates needs at least 15 entries, and a null description
                // makes the switch throw NullPointerException.
                int categoryIndex = -1;
                switch (str) {
                    case "shop":
                        categoryIndex = 13;
                        break;
                    case "parking":
                        categoryIndex = 9;
                        break;
                    case "attraction":
                        categoryIndex = 1;
                        break;
                    case "fuel":
                        categoryIndex = 6;
                        break;
                    case "church":
                        categoryIndex = 4;
                        break;
                    case "bakery":
                        categoryIndex = 2;
                        break;
                    case "atm":
                        categoryIndex = 0;
                        break;
                    case "history":
                        categoryIndex = 7;
                        break;
                    case "pharmacy":
                        categoryIndex = 10;
                        break;
                    case "toilet":
                        categoryIndex = 14;
                        break;
                    case "hotel":
                        categoryIndex = 8;
                        break;
                    case "ff":
                        categoryIndex = 5;
                        break;
                    case "camping":
                        categoryIndex = 3;
                        break;
                    case "playground":
                        categoryIndex = 11;
                        break;
                    case "restaurant":
                        categoryIndex = 12;
                        break;
                }
                if (categoryIndex != -1 && filterStates[categoryIndex]) {
                    filtered.add(next);
                }
            }
            // Example: with 40 filtered POIs and a maximum of 25, the first 25 in sorted order are
            // copied; with 10, all 10 are.
            return new ArrayList<>(filtered.subList(0, Math.min(filtered.size(), MapHelper.getMaxCount(context))));
        }
        return new ArrayList<>(arrayList.subList(0, Math.min(arrayList.size(), MapHelper.getMaxCount(context))));
    }

    /**
     * Returns the POIs to show, or null when a fetch that had to run produced nothing.
     */
    @Override
    public final Object doInBackground(Object[] objArr) {
        ArrayList arrayList;
        ArrayList<Poi> fetched;
        Context context = this.context;
        // When AppUtils.isCashApp is true the network and the cached list are skipped entirely and
        // the answer comes from the local SQLite table.
        if (AppUtils.isCashApp(context)) {
            PoiDatabase poiDatabase = PoiDatabase.getInstance();
            LocationFix fix = this.currentFix;
            // Box of about 50 km each way: 0.45045 degrees of latitude is 50/111, and the
            // longitude half-width grows with latitude as 50/(111·cos lat). Example: at latitude
            // 60° cos is 0.5, so the half-width is 50/55.5, about 0.90 degrees.
            double cos = 50.0d / (Math.cos(Math.toRadians(fix.location.getLatitude())) * 111.0d);
            SQLiteDatabase sQLiteDatabase = poiDatabase.database;
            // The distinct flag drops identical rows; the box is a rectangle, so rows near its
            // corners can lie farther than 50 km.
            Cursor query = sQLiteDatabase.query(true, "pois", new String[]{"name", "street", "city", "postalCode", "info", "lat", "lon"}, "lat > ? AND lat < ? AND lon > ? AND lon < ?", new String[]{"" + (fix.location.getLatitude() - 0.45045045045045046d), "" + (fix.location.getLatitude() + 0.45045045045045046d), "" + (fix.location.getLongitude() - cos), "" + (fix.location.getLongitude() + cos)}, null, null, null, null);
            // The TreeSet orders POIs by Poi's comparison and keeps only one of any that compare
            // equal.
            TreeSet treeSet = new TreeSet();
            if (query != null) {
                query.moveToFirst();
                while (!query.isAfterLast()) {
                    String name = query.getString(0);
                    String street = query.getString(1);
                    String city = query.getString(2);
                    String postalCode = query.getString(3);
                    String info = query.getString(4);
                    double lat = query.getDouble(5);
                    double lon = query.getDouble(6);
                    Location location = new Location("db");
                    location.setLatitude(lat);
                    location.setLongitude(lon);
                    LocationFix locationFix = new LocationFix(location, new Address(street, "", postalCode, city, "de"));
                    // Each row becomes a POI carrying its distance in metres and its bearing from
                    // the current fix, with a fixed country code de in its address.
                    treeSet.add(new Poi(name, locationFix, (double) fix.location.distanceTo(location), fix.location.bearingTo(location), info, "", "", 1, new Bundle(), new DataSource(5, "", "default", new Bundle()), new ArrayList(), new ArrayList()));
                    query.moveToNext();
                }
                query.close();
            }
            Iterator it = treeSet.iterator();
            // Keeps the first getMaxCount POIs: headSet(poi) holds every element before poi.
            // Example: with a maximum of 2, the third POI meets i == 2 and headSet returns the
            // first two; a set of 2 or fewer is returned whole.
            int i = 0;
            while (it.hasNext()) {
                Poi poi = (Poi) it.next();
                int i2 = i + 1;
                if (i >= MapHelper.getMaxCount(poiDatabase.context)) {
                    return new ArrayList(treeSet.headSet(poi));
                }
                i = i2;
            }
            return new ArrayList(treeSet);
        }
        // Refreshes each cached POI's distance (score) and bearing (weight) against the new fix
        // before selectPois sorts them.
        Iterator<Poi> it2 = ((ArrayList<Poi>) getState().allPois).iterator();
        while (it2.hasNext()) {
            Poi next = it2.next();
            next.score = this.currentFix.location.distanceTo(next.fix.location);
            next.weight = this.currentFix.location.bearingTo(next.fix.location);
        }
        ArrayList<Poi> selected = selectPois();
        LocationFix lastCenter = getState().searchCenter;
        // A fetch runs when there was no earlier search, or when the fix is over 5 km from the
        // last search centre and the cached selection is empty or would not reach far enough.
        // Example: moved 6000 m, last selected score 3000 m, osm_max_search_radius 8000 gives 9000
        // > 8000, so it refetches; with a radius of 10000 the cached selection is returned.
        if (lastCenter == null || (lastCenter.location.distanceTo(this.currentFix.location) > 5000.0f && (selected.isEmpty() || lastCenter.location.distanceTo(this.currentFix.location) + selected.get(selected.size() - 1).score > Integer.parseInt(context.getString(R.string.osm_max_search_radius))))) {
            publishProgress(new ServiceState[]{ServiceState.eStarted});
            // Packages named with knowledgelocator query Wikipedia in the device language and in
            // the first language of the country at the fix, and fall back to English only when
            // both fail and neither language was English.
            if (context.getPackageName().contains("knowledgelocator")) {
                String language = Locale.getDefault().getLanguage();
                if (language.isEmpty()) {
                    fetched = null;
                } else {
                    fetched = fetchWikipedia(language);
                }
                LatLng latLng = this.currentFix.toLatLng();
                Optional<Country> country = new ReverseGeocoder().getCountry(latLng.latitude, latLng.longitude);
                List<Locale> locales;
                String countryLanguage;
                // No country, or a country with no locales, leaves countryLanguage empty, which
                // skips the second request.
                if (country.isPresent() && !(locales = country.get().locales()).isEmpty()) {
                    countryLanguage = locales.get(0).getLanguage();
                } else {
                    countryLanguage = "";
                }
                if (countryLanguage.isEmpty() || countryLanguage.equals(language)) {
                    arrayList = null;
                } else {
                    arrayList = fetchWikipedia(countryLanguage);
                }
                // When only one request succeeded its list is used as is; when both did,
                // country-language POIs within 50 m of a device-language POI are dropped.
                if (fetched == null || arrayList == null) {
                    if (fetched == null && arrayList != null) {
                        fetched = arrayList;
                    }
                } else {
                    mergeDistinct(fetched, arrayList);
                }
                if (fetched == null && !language.equalsIgnoreCase("en") && !countryLanguage.equalsIgnoreCase("en")) {
                    fetched = fetchWikipedia("en");
                }
            } else {
                // Tries Overpass servers 1, 2 and 3 in turn, publishing eSwitchedServer before
                // each retry, until one returns a list.
                fetched = fetchOverpass(1);
                ServiceState serviceState = ServiceState.eSwitchedServer;
                if (fetched == null) {
                    publishProgress(new ServiceState[]{serviceState});
                    fetched = fetchOverpass(2);
                }
                if (fetched == null) {
                    publishProgress(new ServiceState[]{serviceState});
                    fetched = fetchOverpass(3);
                }
                ArrayList<Poi> placesPois = null;
                // The extra places fetch is optional. On failure placesPois stays null and the
                // Overpass results are used alone.
                if (ConfigManager.getInstance().getPurchaseState() == 2 && !context.getString(R.string.places_keyword_types_default).isEmpty()) {
                    HttpURLConnection httpURLConnection = null;
                    try {
                        httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(AppUtils.buildPlacesUrl(context, this.currentFix.location)).openConnection());
                        placesPois = new OverpassResponseParser(context, this.currentFix, this).parse(new BufferedInputStream(httpURLConnection.getInputStream()));
                    } catch (IOException e) {
                        CrashLogger.getInstance().logException(e);
                        if (httpURLConnection != null) {
                            CrashLogger.getInstance().logErrorStream(httpURLConnection.getErrorStream());
                        }
                    } finally {
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    }
                }
                // Same merge rule as above: places POIs within 50 m of an Overpass POI are
                // dropped, and either list alone is used when the other is null.
                if (fetched == null || placesPois == null) {
                    if (fetched == null && placesPois != null) {
                        fetched = placesPois;
                    }
                } else {
                    mergeDistinct(fetched, placesPois);
                }
            }
            // Only a successful fetch moves the search centre and replaces allPois; on failure
            // null is returned and the earlier cache is kept for the next run.
            if (fetched != null) {
                getState().searchCenter = this.currentFix;
                getState().allPois = fetched;
                selected = selectPois();
            } else {
                selected = null;
            }
        }
        return selected;
    }

    /**
     * Publishes eRunning through AsyncTask, so it reaches handleProgress on the main thread; this
     * task is passed as listener to every parser built in this class.
     */
    public final void reportRunning() {
        publishProgress(new ServiceState[]{ServiceState.eRunning});
    }

    /**
     * Turns the background result into the state's status: null gives eNetworkError, an empty list
     * eNoPOIs, anything else eOK after the list is stored as items. PoiSearchTask does not
     * override onPostExecute; PoiSearchVariantTask calls this from there.
     */
    public void handleResult(ArrayList<Poi> arrayList) {
        super.onPostExecute(arrayList);
        // Copied before status changes, so previousStatus holds the status of the prior run.
        getState().previousStatus = getState().status;
        LocationDataModel instance = this.dataModel;
        Context context = this.context;
        if (arrayList != null) {
            getState().items = arrayList;
            HashMap entries = instance.entries;
            // Ranges are dropped for every non-null result, even an empty one, and rebuilt only
            // from this list.
            entries.clear();
            if (!arrayList.isEmpty()) {
                updateValueRanges(arrayList);
                Iterator<Poi> it = arrayList.iterator();
                while (it.hasNext()) {
                    LocationFix fix = it.next().fix;
                    // An incomplete address is replaced by the stored address for those exact
                    // coordinates when present; otherwise one AddressLookupTask is started per
                    // POI.
                    if (fix.address.isIncomplete()) {
                        Location location = fix.location;
                        if (MapHelper.hasStoredAddress(context, location.getLatitude(), location.getLongitude())) {
                            fix.address = MapHelper.loadStoredAddress(context, location.getLatitude(), location.getLongitude());
                        } else {
                            new AddressLookupTask(context, fix, instance).execute(new Void[0]);
                        }
                    }
                }
                // Fuel prices are fetched only for packages named with fuellocator and fixes
                // judged to be in Germany, first by country code de.
                if (context.getPackageName().contains("fuellocator")) {
                    boolean german = this.currentFix.address.country.equalsIgnoreCase("de");
                    // An empty country code falls back to the coordinate test below; any other
                    // code that is not de skips the price fetch.
                    if (!german && this.currentFix.address.country.equalsIgnoreCase("")) {
                        // rough bounding box of Germany
                        LatLng latLng = this.currentFix.toLatLng();
                        german = latLng.latitude > 47.0d && latLng.latitude < 55.0d && latLng.longitude > 5.0d && latLng.longitude < 15.0d;
                    }
                    if (german) {
                        // One TankerkoenigFetchTask covers the whole list, started at the first
                        // POI whose price API value maps to 1; the cast requires this task to be a
                        // PoiSearchVariantTask.
                        Iterator<Poi> it2 = arrayList.iterator();
                        while (true) {
                            if (!it2.hasNext()) {
                                break;
                            } else if (IntEnum.values(2)[it2.next().source.extras.getInt(OverpassParser.PRICE_API_KEY, 0)] == 1) {
                                new TankerkoenigFetchTask((PoiSearchVariantTask) this, arrayList).execute(new Void[0]);
                                break;
                            }
                        }
                    }
                }
                getState().status = ResultStatus.eOK;
            } else {
                getState().status = ResultStatus.eNoPOIs;
            }
        } else {
            getState().status = ResultStatus.eNetworkError;
        }
        // Listeners hear of the new result only when this task's state was the selected one at
        // start.
        if (this.isSelected) {
            LocationOrigin locationOrigin = (LocationOrigin) getState().origin;
            Iterator<DataModelListener> it3 = instance.listeners.iterator();
            while (it3.hasNext()) {
                it3.next().onLocationTypeChanged(locationOrigin);
            }
        }
    }

    /**
     * Forwards the first published state to every data model listener, only for the selected
     * state; the array must hold at least one element.
     */
    public void handleProgress(ServiceState... serviceStateArr) {
        super.onProgressUpdate(serviceStateArr);
        boolean active = this.isSelected;
        if (active) {
            ServiceState serviceState = serviceStateArr[0];
            Iterator<DataModelListener> it = this.dataModel.listeners.iterator();
            while (it.hasNext()) {
                it.next().onDataReceived(serviceState);
            }
        }
    }

    /**
     * Widens, for each extras key across the list, the (min, max) pair kept in dataModel.entries.
     * Example: values 1.5 then 1.3 under one key give (1.3, 1.5). Bundle.getDouble reads 0.0 for a
     * key whose value is not a double, and that 0.0 then enters the range.
     */
    public final void updateValueRanges(ArrayList<Poi> arrayList) {
        Iterator<Poi> it = arrayList.iterator();
        while (it.hasNext()) {
            Bundle bundle = it.next().extras;
            for (String key : bundle.keySet()) {
                double d = bundle.getDouble(key);
                Pair range = (Pair) this.dataModel.entries.getOrDefault(key, new Pair(d, d));
                this.dataModel.entries.put(key, new Pair(Math.min((Double) range.first, d), Math.max((Double) range.second, d)));
            }
        }
    }

    /**
     * Runs on the main thread before doInBackground, so currentFix and isSelected stay fixed for
     * the whole run even if the state changes later; the origin check compares references.
     */
    @Override // android.os.AsyncTask
    public final void onPreExecute() {
        boolean selected = false;
        super.onPreExecute();
        this.currentFix = (LocationFix) getState().selectedLocation;
        if ((LocationOrigin) getState().origin == LocationDataModel.getInstance().selectionState.source) {
            selected = true;
        }
        this.isSelected = selected;
    }

    @Override // android.os.AsyncTask
    public void onProgressUpdate(Object[] objArr) {
        handleProgress((ServiceState[]) objArr);
    }
}
