// Stand-in for the Places API nearby search (places_api_base_url/nearbysearch/json): answers from the place file nearbysearch.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves GET .../nearbysearch/json?location=LAT,LNG&rankby=distance&type=T&key=..&language=.. on
 * 127.0.0.1: the places of type T within 50 km (the search's greatest reach), nearest first, at
 * most 20, each with name, vicinity, geometry.location and types. The status is OK, ZERO_RESULTS
 * when none is near, REQUEST_DENIED without a key and INVALID_REQUEST without a location or type.
 */
public final class PlacesServer {
    static final double REACH = 50000;
    static final int PAGE = 20;

    private final HttpServer server;
    private final List<JSONObject> places = new ArrayList<>();
    /** The query strings received, in order. */
    public final List<String> asked = Collections.synchronizedList(new ArrayList<>());

    private PlacesServer(HttpServer server) throws IOException, JSONException {
        this.server = server;
        places.addAll(TankerkoenigServer.load("/nearbysearch.json", "places"));
    }

    public static PlacesServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        PlacesServer placesServer;
        try {
            placesServer = new PlacesServer(http);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        http.createContext("/", placesServer::handle);
        http.start();
        return placesServer;
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = TankerkoenigServer.params(exchange, asked);
        int status = exchange.getRequestURI().getPath().endsWith("/nearbysearch/json") ? 200 : 404;
        try {
            TankerkoenigServer.reply(exchange, status,
                    status == 200 ? answer(params).toString() : "Only GET .../nearbysearch/json is served here");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    JSONObject answer(Map<String, String> params) throws JSONException {
        if (params.getOrDefault("key", "").isEmpty()) {
            // Any non-empty key is accepted here, whereas the Places API answers REQUEST_DENIED
            // for a key that it does not know.
            return status("REQUEST_DENIED").put("error_message", "You must use an API key to authenticate each request.");
        }
        String[] location = params.getOrDefault("location", "").split(",");
        String type = params.getOrDefault("type", "");
        double lat, lng;
        try {
            lat = Double.parseDouble(location[0]);
            lng = Double.parseDouble(location[1]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return status("INVALID_REQUEST").put("error_message", "location must be lat,lng");
        }
        // Only a type search with rankby=distance is served here; the Places API also takes
        // keyword or name in place of type, and a radius search without rankby.
        if (type.isEmpty() || !"distance".equals(params.get("rankby"))) {
            return status("INVALID_REQUEST").put("error_message", "rankby=distance with a type is served here");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject place : places) {
            JSONArray types = place.getJSONArray("types");
            boolean ofType = false;
            for (int i = 0; i < types.length(); i++) {
                ofType |= type.equals(types.getString(i));
            }
            if (ofType && OverpassServer.distance(lat, lng, place.getDouble("lat"), place.getDouble("lng")) <= REACH) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparingDouble(place -> OverpassServer.distance(lat, lng,
                place.optDouble("lat"), place.optDouble("lng"))));
        JSONArray results = new JSONArray();
        // At most one page of 20 is sent and no next_page_token is given, whereas the Places API
        // offers further pages of the same search through that token.
        for (JSONObject place : found.subList(0, Math.min(PAGE, found.size()))) {
            results.put(new JSONObject().put("name", place.getString("name")).put("vicinity", place.getString("vicinity"))
                    .put("geometry", new JSONObject().put("location",
                            new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"))))
                    .put("types", place.getJSONArray("types")));
        }
        return status(found.isEmpty() ? "ZERO_RESULTS" : "OK").put("results", results);
    }

    static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("html_attributions", new JSONArray()).put("status", status);
    }
}
