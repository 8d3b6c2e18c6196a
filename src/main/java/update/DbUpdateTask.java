/*
 * Downloads the whole list on a background thread and parses it completely before the database is
 * touched, then swaps the pois table's contents inside one transaction. onPostExecute, on the UI
 * thread, releases runningTask, saves the time of a successful update under db_update_date, runs
 * onUpdated, and in manual mode shows a toast.
 */
package update;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import app.crash.CrashLogger;
import app.place.LocationMode;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import data.PoiDatabase;

import de.alratia.fuellocator.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parser.OverpassParser;

/**
 * Replaces the local POI database with the list served at poi_database_url (a JSON array of
 * objects with the table's columns) and records the update date. Only one runs at a time:
 * runningTask. A manual update tells the user how it went.
 */
public final class DbUpdateTask extends AsyncTask {
    public static DbUpdateTask runningTask;

    public final Context context;
    public final LocationMode mode;
    /** Run on the UI thread after a successful update; may be null. */
    public final Runnable onUpdated;

    public DbUpdateTask(Context context, LocationMode mode, Runnable onUpdated) {
        this.context = context;
        this.mode = mode;
        this.onUpdated = onUpdated;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(
                    new URL(context.getString(R.string.poi_database_url)).openConnection());
            // The body is parsed in full here, so a network or JSON error leaves the table as it
            // was.
            JSONArray rows = new JSONArray(OverpassParser.readAll(new BufferedInputStream(connection.getInputStream())));
            SQLiteDatabase database = PoiDatabase.getInstance().database;
            database.beginTransaction();
            try {
                // The delete and all inserts share the transaction: unless it is marked
                // successful, endTransaction rolls everything back, the delete included.
                database.delete("pois", null, null);
                for (int i = 0; i < rows.length() && !isCancelled(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    for (String column : new String[]{"name", "street", "city", "postalCode", "info"}) {
                        // optString gives an empty string for a missing text column, while
                        // getDouble below throws JSONException for a missing or non-numeric lat or
                        // lon, which rolls back and returns false.
                        values.put(column, row.optString(column));
                    }
                    values.put("lat", row.getDouble("lat"));
                    values.put("lon", row.getDouble("lon"));
                    database.insertOrThrow("pois", null, values);
                }
                // A cancel during the loop leaves the transaction unmarked, so the partly filled
                // table is discarded and the old rows return.
                if (!isCancelled()) {
                    database.setTransactionSuccessful();
                }
            } finally {
                database.endTransaction();
            }
            return !isCancelled();
        } catch (IOException | JSONException e) {
            CrashLogger.getInstance().logException(e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        boolean updated = (Boolean) obj;
        // Clears the static slot only if it still points to this task, so a finishing task can't
        // clear a newer one.
        if (runningTask == this) {
            runningTask = null;
        }
        if (updated) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong(context.getString(R.string.db_update_date), System.currentTimeMillis()).apply();
            if (onUpdated != null) {
                onUpdated.run();
            }
        }
        if (mode == LocationMode.eManual) {
            Toast.makeText(context, updated ? R.string.db_update_done : R.string.db_update_failed, Toast.LENGTH_LONG).show();
        }
    }
}
