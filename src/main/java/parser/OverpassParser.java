package parser;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import app.place.Address;
import app.place.DataSource;
import app.place.LocationFix;
import app.place.Poi;

import de.alratia.fuellocator.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import listener.PoiSearchListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an Overpass API JSON response into POIs around a fix. Elements without tags (the nodes of
 * ways) and without a position are skipped; ways are placed at their centre.
 */
public final class OverpassParser {
    /**
     * DataSource extras key: the ordinal of the price service of a POI, 0 Tankerkoenig (fuel
     * stations), 1 none.
     */
    public static final String PRICE_API_KEY = "priceApi";

    /** OSM tag key=value (or key=* for any value) and the category a filter setting names. */
    static final String[][] CATEGORIES = {
            {"amenity", "fuel", "fuel"}, {"amenity", "atm", "atm"}, {"amenity", "bank", "atm"},
            {"amenity", "parking", "parking"}, {"amenity", "pharmacy", "pharmacy"},
            {"amenity", "toilets", "toilet"}, {"amenity", "place_of_worship", "church"},
            {"amenity", "fast_food", "ff"}, {"amenity", "restaurant", "restaurant"},
            {"amenity", "cafe", "restaurant"}, {"shop", "bakery", "bakery"}, {"shop", "*", "shop"},
            {"tourism", "hotel", "hotel"}, {"tourism", "camp_site", "camping"},
            {"tourism", "attraction", "attraction"}, {"historic", "*", "history"},
            {"leisure", "playground", "playground"}};

    public final Context context;
    public final LocationFix center;
    public final PoiSearchListener listener;

    public OverpassParser(Context context, LocationFix center, PoiSearchListener listener) {
        this.context = context;
        this.center = center;
        this.listener = listener;
    }

    /** The whole response as text; the parsers of the other services use it too. */
    public static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public ArrayList<Poi> parse(InputStream in) throws IOException {
        String json = readAll(in);
        listener.reportRunning();
        try {
            JSONArray elements = new JSONObject(json).getJSONArray("elements");
            ArrayList<Poi> pois = new ArrayList<>();
            for (int i = 0; i < elements.length(); i++) {
                JSONObject element = elements.getJSONObject(i);
                JSONObject tags = element.optJSONObject("tags");
                JSONObject position = element.has("center") ? element.getJSONObject("center") : element;
                if (tags != null && position.has("lat") && position.has("lon")) {
                    pois.add(toPoi(element, tags, position.getDouble("lat"), position.getDouble("lon")));
                }
            }
            return pois;
        } catch (JSONException e) {
            throw new IOException("bad Overpass response", e);
        }
    }

    Poi toPoi(JSONObject element, JSONObject tags, double lat, double lon) {
        Location location = new Location("osm");
        location.setLatitude(lat);
        location.setLongitude(lon);
        String name = tags.optString("name", tags.optString("brand", tags.optString("operator", "")));
        if (name.isEmpty()) {
            name = context.getString(R.string.unnamed_poi);
        }
        Address address = new Address(tags.optString("addr:street"), tags.optString("addr:housenumber"),
                tags.optString("addr:postcode"), tags.optString("addr:city"), tags.optString("addr:country"));
        String tagValue = "", category = "";
        for (String[] c : CATEGORIES) {
            String value = tags.optString(c[0]);
            if (!value.isEmpty() && (c[1].equals("*") || c[1].equals(value))) {
                tagValue = value;
                category = c[2];
                break;
            }
        }
        Bundle sourceExtras = new Bundle();
        sourceExtras.putInt(PRICE_API_KEY, category.equals("fuel") ? 0 : 1);
        DataSource source = new DataSource(2, tagValue, category, sourceExtras);
        // Accessibility from the wheelchair tag: 1 unknown, 2 yes, 3 limited, 4 no.
        int accessibility = 2 + Arrays.asList("yes", "limited", "no").indexOf(tags.optString("wheelchair"));
        Poi poi = new Poi(name, new LocationFix(location, address), center.location.distanceTo(location),
                center.location.bearingTo(location), "", tags.optString("website", tags.optString("contact:website")),
                tags.optString("phone", tags.optString("contact:phone")), accessibility, new Bundle(), source,
                new ArrayList(), new ArrayList());
        String brand = tags.optString("brand");
        if (!brand.isEmpty() && !brand.equals(name)) {
            poi.appendDetail(brand);
        }
        if (tags.has("opening_hours")) {
            poi.appendDetail(tags.optString("opening_hours"));
        }
        return poi;
    }
}
