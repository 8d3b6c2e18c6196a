package prices;

import android.location.Location;
import android.os.Bundle;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parser.OverpassParser;

/**
 * Reads a Tankerkoenig list.php response into one entry per station: its position and a Bundle of
 * its prices, keyed by the fuel's display name. Fuels a station does not sell are left out.
 */
public final class PriceParser {
    /** The response field and the name shown for each fuel. */
    static final String[][] FUELS = {{"diesel", "Diesel"}, {"e5", "E5"}, {"e10", "E10"}};

    /** A response that is not ok fails like a broken connection. */
    public ArrayList<Pair<Location, Bundle>> parse(InputStream in) throws IOException {
        try {
            JSONObject response = new JSONObject(OverpassParser.readAll(in));
            if (!response.optBoolean("ok")) {
                throw new IOException("Tankerkoenig: " + response.optString("message"));
            }
            JSONArray stations = response.getJSONArray("stations");
            ArrayList<Pair<Location, Bundle>> result = new ArrayList<>();
            for (int i = 0; i < stations.length(); i++) {
                JSONObject station = stations.getJSONObject(i);
                Location location = new Location("tankerkoenig");
                location.setLatitude(station.getDouble("lat"));
                location.setLongitude(station.getDouble("lng"));
                Bundle prices = new Bundle();
                for (String[] fuel : FUELS) {
                    Object price = station.opt(fuel[0]);
                    if (price instanceof Number) {
                        prices.putDouble(fuel[1], ((Number) price).doubleValue());
                    }
                }
                result.add(new Pair<>(location, prices));
            }
            return result;
        } catch (JSONException e) {
            throw new IOException("bad Tankerkoenig response", e);
        }
    }
}
