package parser;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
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
 * Reads a Wikipedia geosearch JSON response (query.geosearch) into POIs around a fix, one per
 * article, each linking to the article in the given language's Wikipedia.
 */
public final class WikipediaParser {
    public final Context context;
    public final LocationFix center;
    public final String language;
    public final PoiSearchListener listener;

    public WikipediaParser(Context context, LocationFix center, String language, PoiSearchListener listener) {
        this.context = context;
        this.center = center;
        this.language = language;
        this.listener = listener;
    }

    public ArrayList<Poi> parse(InputStream in) throws IOException {
        String json = OverpassParser.readAll(in);
        listener.reportRunning();
        try {
            JSONObject response = new JSONObject(json);
            if (response.has("error")) {
                throw new IOException("Wikipedia error " + response.getJSONObject("error").optString("info"));
            }
            JSONArray articles = response.getJSONObject("query").getJSONArray("geosearch");
            ArrayList<Poi> pois = new ArrayList<>();
            for (int i = 0; i < articles.length(); i++) {
                JSONObject article = articles.getJSONObject(i);
                Location location = new Location("wikipedia");
                location.setLatitude(article.getDouble("lat"));
                location.setLongitude(article.getDouble("lon"));
                String title = article.getString("title");
                pois.add(new Poi(title, new LocationFix(location, new Address()), center.location.distanceTo(location),
                        center.location.bearingTo(location), "",
                        "https://" + language + ".wikipedia.org/wiki/" + Uri.encode(title.replace(' ', '_')), "", 1,
                        new Bundle(), new DataSource(4, article.optString("pageid"), "", new Bundle()),
                        new ArrayList(), new ArrayList()));
            }
            return pois;
        } catch (JSONException e) {
            throw new IOException("bad Wikipedia response", e);
        }
    }
}
