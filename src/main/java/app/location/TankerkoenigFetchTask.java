/*
 * Fetches fuel prices for a list of POIs in the background and merges them in on the main thread.
 * doInBackground asks the price service for stations around the search task's fix and parses them
 * into location/bundle pairs, or yields null on an IOException. onPostExecute marks each
 * price-enabled POI, copies the bundle of the first station under 100 m away into its extras,
 * widens the model's value ranges and notifies listeners with 2.
 */
package app.location;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import app.accessibility.IntEnum;

import app.crash.CrashLogger;

import app.place.DataSource;
import app.place.Poi;

import parser.OverpassParser;

import prices.PriceParser;

import app.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public final class TankerkoenigFetchTask extends AsyncTask {
    public final PoiSearchTask searchTask;
    /**
     * The same list object handleResult stored as items, so price extras set here show through the
     * view state.
     */
    public final ArrayList pois;

    public TankerkoenigFetchTask(PoiSearchVariantTask poiSearchVariantTask, ArrayList arrayList) {
        this.searchTask = poiSearchVariantTask;
        this.pois = arrayList;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        ArrayList<Pair<Location, Bundle>> arrayList = null;
        HttpURLConnection httpURLConnection = null;
        try {
            PoiSearchTask poiSearchTask = this.searchTask;
            ArrayList poiList = this.pois;
            // Radius comes from the last POI's score in metres, turned into kilometres plus 1: a
            // score of 4200 gives 5.2. The list must be non-empty, which handleResult ensures
            // before starting this task.
            httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(AppUtils.buildFuelPricesUrl(poiSearchTask.context, poiSearchTask.currentFix.location, ((Poi) poiList.get(poiList.size() - 1)).score / 1000.0d + 1.0d)).openConnection());
            BufferedInputStream bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            arrayList = new PriceParser().parse(bufferedInputStream);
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
        return arrayList;
    }

    @Override
    public final void onPostExecute(Object obj) {
        ArrayList<Pair<Location, Bundle>> arrayList = (ArrayList) obj;
        super.onPostExecute(arrayList);
        Iterator it = this.pois.iterator();
        while (it.hasNext()) {
            Poi poi = (Poi) it.next();
            DataSource dataSource = poi.source;
            if (IntEnum.values(2)[dataSource.extras.getInt(OverpassParser.PRICE_API_KEY, 0)] == 1) {
                // The marker is set even when the price fetch failed and arrayList is null.
                poi.source.extras.putInt("eTankerkoenigAPI", 1);
                if (arrayList != null) {
                    Iterator<Pair<Location, Bundle>> it2 = arrayList.iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            break;
                        }
                        Pair<Location, Bundle> station = it2.next();
                        if (poi.fix.location.distanceTo(station.first) < 100.0f) {
                            poi.extras = station.second;
                            break;
                        }
                    }
                }
            }
        }
        PoiSearchTask poiSearchTask = this.searchTask;
        // entries are not cleared here, so price values widen the ranges already built by
        // handleResult.
        poiSearchTask.updateValueRanges(this.pois);
        poiSearchTask.dataModel.notifyListeners(2);
    }
}
