package parser;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import app.place.Address;
import app.place.DataSource;
import app.place.LocationFix;
import app.place.Poi;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import listener.PoiSearchListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a Places API nearby-search JSON response into POIs around a fix. The vicinity
 * ("street number, city") gives the street and city; the rest of the address is looked up later.
 */
public final class OverpassResponseParser {
    /** Places type and the category a filter setting names. */
    static final String[][] CATEGORIES = {
            {"gas_station", "fuel"}, {"atm", "atm"}, {"bank", "atm"}, {"parking", "parking"},
            {"pharmacy", "pharmacy"}, {"church", "church"}, {"meal_takeaway", "ff"},
            {"restaurant", "restaurant"}, {"bakery", "bakery"}, {"lodging", "hotel"},
            {"campground", "camping"}, {"tourist_attraction", "attraction"}, {"store", "shop"}};

    public final Context context;
    public final LocationFix center;
    public final PoiSearchListener listener;

    public OverpassResponseParser(Context context, LocationFix center, PoiSearchListener listener) {
        this.context = context;
        this.center = center;
        this.listener = listener;
    }

    /** A status other than OK or ZERO_RESULTS fails like a broken connection. */
    public ArrayList<Poi> parse(InputStream in) throws IOException {
        String json = OverpassParser.readAll(in);
        listener.reportRunning();
        try {
            JSONObject response = new JSONObject(json);
            String status = response.getString("status");
            if (!status.equals("OK") && !status.equals("ZERO_RESULTS")) {
                throw new IOException("Places status " + status + " " + response.optString("error_message"));
            }
            JSONArray results = response.optJSONArray("results");
            ArrayList<Poi> pois = new ArrayList<>();
            for (int i = 0; results != null && i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                JSONObject position = result.getJSONObject("geometry").getJSONObject("location");
                Location location = new Location("places");
                location.setLatitude(position.getDouble("lat"));
                location.setLongitude(position.getDouble("lng"));
                String vicinity = result.optString("vicinity");
                int comma = vicinity.lastIndexOf(", ");
                Address address = new Address(comma < 0 ? vicinity : vicinity.substring(0, comma), "", "",
                        comma < 0 ? "" : vicinity.substring(comma + 2), "");
                JSONArray types = result.optJSONArray("types");
                String type = "", category = "";
                for (String[] c : CATEGORIES) {
                    for (int t = 0; types != null && t < types.length() && category.isEmpty(); t++) {
                        if (c[0].equals(types.getString(t))) {
                            type = c[0];
                            category = c[1];
                        }
                    }
                }
                Bundle sourceExtras = new Bundle();
                sourceExtras.putInt(OverpassParser.PRICE_API_KEY, category.equals("fuel") ? 0 : 1);
                pois.add(new Poi(result.getString("name"), new LocationFix(location, address),
                        center.location.distanceTo(location), center.location.bearingTo(location), "", "", "", 1,
                        new Bundle(), new DataSource(3, type, category, sourceExtras), new ArrayList(),
                        new ArrayList()));
            }
            return pois;
        } catch (JSONException e) {
            throw new IOException("bad Places response", e);
        }
    }
}
