/*
 * Runs a Geocoder query off the main thread and delivers the first match to a callback on the main
 * thread. The constructor used decides the mode: a fix gives a reverse lookup whose result is also
 * saved in the default shared preferences, a text gives a forward search whose coordinates become
 * a new fix. doInBackground returns the raw first android.location.Address or null; onPostExecute
 * converts it with toAddress and decides whether and what to report. The Geocoder comes from
 * LocationDataModel's instance, which must exist before the task runs.
 */
package app.geocode;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import app.crash.CrashLogger;
import app.location.LocationDataModel;
import app.place.Address;
import app.place.LocationFix;

import de.alratia.fuellocator.R;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/**
 * Looks up addresses with Android's Geocoder in the background: the address at a fix, or the
 * position and address of a text the user searched for. Found addresses of fixes are stored under
 * the keys that MapHelper.loadStoredAddress reads.
 */
public final class AddressLookupTask extends AsyncTask {
    /** The searched text; null for a lookup at a fix. */
    public final String address;
    public final LocationFix fix;
    public final Context context;
    public final AddressLookupCallback callback;

    public AddressLookupTask(Context context, LocationFix fix, AddressLookupCallback callback) {
        this.context = context;
        this.fix = fix;
        this.address = null;
        this.callback = callback;
    }

    public AddressLookupTask(Context context, String address, AddressLookupCallback callback) {
        this.context = context;
        this.fix = null;
        this.address = address;
        this.callback = callback;
    }

    /**
     * Fields as the app keeps them: name the street, subtitle the house number, street the postal
     * code, city the place, country the ISO code. Missing parts are empty.
     */
    static Address toAddress(android.location.Address found) {
        // A result without a locality falls back to the sub-admin area as city; when both are
        // null, text makes the city empty.
        String city = found.getLocality() != null ? found.getLocality() : found.getSubAdminArea();
        return new Address(text(found.getThoroughfare()), text(found.getSubThoroughfare()),
                text(found.getPostalCode()), text(city), text(found.getCountryCode()));
    }

    /**
     * Turns null into an empty string, so an Address built by toAddress has no null fields.
     */
    static String text(String s) {
        return s == null ? "" : s;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        Geocoder geocoder = LocationDataModel.getInstance().geocoder;
        try {
            List<android.location.Address> found;
            if (fix != null) {
                // Only one result is asked for, since only the first is ever used.
                found = geocoder.getFromLocation(fix.location.getLatitude(), fix.location.getLongitude(), 1);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                found = searchByName(geocoder);
            } else {
                found = geocoder.getFromLocationName(address, 1);
            }
            // A null or empty list gives null, which onPostExecute treats as nothing found.
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException e) {
            CrashLogger.getInstance().logException(e);
            return null;
        }
    }

    /**
     * The search by text in the form Android 13 brought in, which answers a listener; the task
     * waits for the answer. A failed search throws the IOException the older form throws.
     */
    List<android.location.Address> searchByName(Geocoder geocoder) throws IOException {
        // The future turns the listener's answer into a blocking wait on this background thread.
        CompletableFuture<List<android.location.Address>> answer = new CompletableFuture<>();
        geocoder.getFromLocationName(address, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<android.location.Address> addresses) {
                answer.complete(addresses);
            }

            @Override
            public void onError(String message) {
                answer.completeExceptionally(new IOException(message));
            }
        });
        try {
            // get blocks with no timeout until onGeocode or onError completes the future.
            return answer.get();
        } catch (InterruptedException e) {
            // An interrupted wait returns null, which doInBackground treats like an empty result.
            return null;
        } catch (ExecutionException e) {
            // The only exceptional completion is the IOException built in onError, so the cast
            // holds and the caller's catch handles it.
            throw (IOException) e.getCause();
        }
    }

    /**
     * A lookup at a fix reports only a found address; a search by text always reports, so the
     * searching screen can close its progress.
     */
    @Override
    public final void onPostExecute(Object obj) {
        // obj is what doInBackground returned: the first found address, or null.
        android.location.Address found = (android.location.Address) obj;
        if (fix != null) {
            if (found != null) {
                Address result = toAddress(found);
                // Each key is the resource key with latitude and longitude appended as text and no
                // separator, e.g. prefix, 52.5 and 13.4 give "prefix52.513.4".
                double lat = fix.location.getLatitude(), lon = fix.location.getLongitude();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString(context.getString(R.string.street_key) + lat + lon, result.name);
                editor.putString(context.getString(R.string.houseNumber_key) + lat + lon, result.subtitle);
                editor.putString(context.getString(R.string.postalCode_key) + lat + lon, result.street);
                editor.putString(context.getString(R.string.city_key) + lat + lon, result.city);
                editor.putString(context.getString(R.string.countryCode_key) + lat + lon, result.country);
                // apply writes in the background; the callback below is not held up by the write.
                editor.apply();
                callback.onAddressFound(fix, result);
            }
        } else if (found != null && found.hasLatitude() && found.hasLongitude()) {
            // "geocoder" is only the provider name of the new Location; its time is set to now.
            Location location = new Location("geocoder");
            location.setLatitude(found.getLatitude());
            location.setLongitude(found.getLongitude());
            location.setTime(System.currentTimeMillis());
            callback.onAddressFound(new LocationFix(location, new Address()), toAddress(found));
        } else {
            // Reached only for a search by text; a fix lookup that found nothing reports nothing.
            callback.onAddressFound(null, null);
        }
    }
}
