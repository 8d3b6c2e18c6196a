// Stand-in for Tankerkoenig's list.php (creativecommons.tankerkoenig.de/json/list.php): answers from the station file tankerkoenig.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves GET /json/list.php?lat=..&lng=..&rad=KM&sort=dist&type=all&apikey=.. on 127.0.0.1: the
 * stations within rad km (at most 25), nearest first, each with its distance in km and its
 * diesel, e5 and e10 prices; errors come as {"ok":false,"status":"error","message":..} as
 * list.php sends them.
 */
public final class TankerkoenigServer {
    private final HttpServer server;
    private final List<JSONObject> stations = new ArrayList<>();
    /** The query strings received, in order. */
    public final List<String> asked = Collections.synchronizedList(new ArrayList<>());

    private TankerkoenigServer(HttpServer server) throws IOException, JSONException {
        this.server = server;
        stations.addAll(load("/tankerkoenig.json", "stations"));
    }

    /** The objects of the array under key in the JSON resource. */
    static List<JSONObject> load(String resource, String key) throws IOException, JSONException {
        List<JSONObject> objects = new ArrayList<>();
        try (InputStream in = TankerkoenigServer.class.getResourceAsStream(resource)) {
            JSONArray all = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray(key);
            for (int i = 0; i < all.length(); i++) {
                objects.add(all.getJSONObject(i));
            }
        }
        return objects;
    }

    public static TankerkoenigServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        TankerkoenigServer tankerkoenig;
        try {
            tankerkoenig = new TankerkoenigServer(http);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        http.createContext("/", tankerkoenig::handle);
        http.start();
        return tankerkoenig;
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange, asked);
        int status = 200;
        String body;
        try {
            body = exchange.getRequestURI().getPath().equals("/json/list.php") ? answer(params).toString() : null;
            if (body == null) {
                status = 404;
                body = "Only GET /json/list.php is served here";
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        reply(exchange, status, body);
    }

    /** The request's query parameters, decoded; its raw query string is added to asked. */
    static Map<String, String> params(HttpExchange exchange, List<String> asked) {
        String raw = exchange.getRequestURI().getRawQuery();
        asked.add(raw == null ? "" : raw);
        Map<String, String> params = new HashMap<>();
        for (String param : raw == null ? new String[0] : raw.split("&")) {
            int eq = param.indexOf('=');
            if (eq > 0) {
                params.put(param.substring(0, eq), URLDecoder.decode(param.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** Sends the body: JSON with status 200, else plain text. */
    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    JSONObject answer(Map<String, String> params) throws JSONException {
        double lat, lng, rad;
        try {
            lat = Double.parseDouble(params.get("lat"));
            lng = Double.parseDouble(params.get("lng"));
            rad = Double.parseDouble(params.get("rad"));
        } catch (NullPointerException | NumberFormatException e) {
            return error("parameter error: lat, lng and rad must be numbers");
        }
        // Any non-empty apikey passes here, whereas list.php also answers with this message for a
        // key it does not know.
        if (params.getOrDefault("apikey", "").isEmpty()) {
            return error("apikey nicht angegeben, falsch, oder im falschen Format");
        }
        if (rad <= 0 || rad > 25) {
            return error("Radius muss zwischen 0.1 und 25 km liegen");
        }
        // Only type=all with sort=dist is served here; list.php also takes type e5, e10 or diesel,
        // sorted by price or by distance, with a single price for each station.
        if (!"all".equals(params.get("type")) || !"dist".equals(params.get("sort"))) {
            return error("only type=all with sort=dist is served here");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject station : stations) {
            double km = OverpassServer.distance(lat, lng, station.getDouble("lat"), station.getDouble("lng")) / 1000;
            if (km <= rad) {
                found.add(new JSONObject(station.toString()).put("dist", Math.round(km * 10) / 10.0));
            }
        }
        found.sort(Comparator.comparingDouble(station -> OverpassServer.distance(lat, lng,
                station.optDouble("lat"), station.optDouble("lng"))));
        return new JSONObject().put("ok", true).put("license", "CC BY 4.0 -  https://creativecommons.tankerkoenig.de")
                .put("data", "MTS-K").put("status", "ok").put("stations", new JSONArray(found));
    }

    static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("ok", false).put("status", "error").put("message", message);
    }
}
