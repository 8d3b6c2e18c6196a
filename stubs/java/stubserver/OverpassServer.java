// Stand-in for the Overpass API servers (main and mirrors): answers the app's queries from the OSM extract overpass.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves GET /{server}/api/interpreter?data=QUERY on 127.0.0.1, where {server} names the main
 * server or a mirror. A query is a union of statements type[filter]...(around:radius,lat,lon);
 * with [out:json] first; filters are [k], [!k], [k=v], [k!=v] and [k~regex]. "(._;>;)" adds the
 * nodes of found ways; "out tags" prints no way nodes, "center" gives ways their centre.
 */
public final class OverpassServer {
    /**
     * Statements must have no spaces and use around as their only area filter; Overpass QL also
     * takes whitespace, bounding boxes and other statement forms, which are skipped here.
     */
    static final Pattern STATEMENT = Pattern.compile(
            "(node|way|nwr)((?:\\[[^\\]]*\\])*)\\(around:([0-9.]+),(-?[0-9.]+),(-?[0-9.]+)\\);");
    static final Pattern FILTER = Pattern.compile("\\[(!?)\"?([^\"=!~\\]]+)\"?(?:(!=|=|~)\"?([^\"\\]]*)\"?)?\\]");

    private final HttpServer server;
    private final Map<Long, JSONObject> nodes = new HashMap<>();
    private final List<JSONObject> elements = new ArrayList<>();
    /** Servers that answer 504 as an overloaded Overpass server does. */
    public final Set<String> down = ConcurrentHashMap.newKeySet();
    /** The servers asked, in order. */
    public final List<String> asked = Collections.synchronizedList(new ArrayList<>());

    private OverpassServer(HttpServer server) throws IOException, JSONException {
        this.server = server;
        try (InputStream in = OverpassServer.class.getResourceAsStream("/overpass.json")) {
            JSONArray all = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("elements");
            for (int i = 0; i < all.length(); i++) {
                JSONObject element = all.getJSONObject(i);
                elements.add(element);
                if (element.getString("type").equals("node")) {
                    nodes.put(element.getLong("id"), element);
                }
            }
        }
    }

    /** Port 0 picks a free one. */
    public static OverpassServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        OverpassServer overpass;
        try {
            overpass = new OverpassServer(http);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        http.createContext("/", overpass::handle);
        http.start();
        return overpass;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String name = path.length > 1 ? path[1] : "";
        asked.add(name);
        String query = null;
        // Only the URL query is read, so a POST with data in its body, which Overpass accepts,
        // gets 400 here.
        String raw = exchange.getRequestURI().getRawQuery();
        for (String param : raw == null ? new String[0] : raw.split("&")) {
            if (param.startsWith("data=")) {
                query = URLDecoder.decode(param.substring(5), StandardCharsets.UTF_8);
            }
        }
        int status = 200;
        String body;
        if (down.contains(name)) {
            status = 504;
            body = "Gateway Timeout: the server is probably too busy";
        } else if (!exchange.getRequestURI().getPath().endsWith("/api/interpreter") || query == null
                || !query.startsWith("[out:json];")) {
            // Overpass also takes queries without [out:json], answering in XML, and takes more
            // settings such as [timeout:25] after it; both kinds of query get 400 here.
            status = 400;
            body = "Only GET /{server}/api/interpreter?data=[out:json];... is served here";
        } else {
            try {
                body = answer(query);
            } catch (JSONException | IllegalArgumentException e) {
                status = 400;
                body = "Error: " + e.getMessage();
            }
        }
        TankerkoenigServer.reply(exchange, status, body);
    }

    String answer(String query) throws JSONException {
        Set<JSONObject> found = new LinkedHashSet<>();
        Matcher statement = STATEMENT.matcher(query);
        boolean any = false;
        while (statement.find()) {
            any = true;
            double radius = Double.parseDouble(statement.group(3));
            double lat = Double.parseDouble(statement.group(4)), lon = Double.parseDouble(statement.group(5));
            for (JSONObject element : elements) {
                String type = element.getString("type");
                if ((statement.group(1).equals("nwr") || statement.group(1).equals(type))
                        && matches(element.optJSONObject("tags"), statement.group(2))
                        && within(element, radius, lat, lon)) {
                    found.add(element);
                }
            }
        }
        if (!any) {
            throw new IllegalArgumentException("no statement type[...](around:r,lat,lon); in the query");
        }
        if (query.contains("(._;>;);")) {
            for (JSONObject element : new ArrayList<>(found)) {
                JSONArray refs = element.optJSONArray("nodes");
                for (int i = 0; refs != null && i < refs.length(); i++) {
                    found.add(nodes.get(refs.getLong(i)));
                }
            }
        }
        boolean tagsOnly = query.contains("out tags"), center = query.matches("(?s).*out[^;]* center.*");
        JSONArray out = new JSONArray();
        // Only nodes and ways are printed, each kind in the order first found; Overpass sorts by
        // id by default and also prints relations.
        for (String type : new String[]{"node", "way"}) {
            for (JSONObject element : found) {
                if (element.getString("type").equals(type)) {
                    JSONObject printed = new JSONObject().put("type", type).put("id", element.getLong("id"));
                    if (type.equals("node") && (!tagsOnly || center)) {
                        printed.put("lat", element.getDouble("lat")).put("lon", element.getDouble("lon"));
                    }
                    if (type.equals("way") && center) {
                        printed.put("center", center(element));
                    }
                    if (type.equals("way") && !tagsOnly) {
                        printed.put("nodes", element.getJSONArray("nodes"));
                    }
                    if (element.has("tags")) {
                        printed.put("tags", element.getJSONObject("tags"));
                    }
                    out.put(printed);
                }
            }
        }
        return new JSONObject().put("version", 0.6).put("generator", "Overpass API stand-in")
                .put("elements", out).toString();
    }

    static boolean matches(JSONObject tags, String filters) {
        Matcher filter = FILTER.matcher(filters);
        while (filter.find()) {
            String value = tags == null ? null : tags.optString(filter.group(2), null);
            String operator = filter.group(3), wanted = filter.group(4);
            boolean ok;
            if (!filter.group(1).isEmpty()) {
                ok = value == null;
            } else if (operator == null) {
                ok = value != null;
            } else if (operator.equals("=")) {
                ok = wanted.equals(value);
            } else if (operator.equals("!=")) {
                ok = !wanted.equals(value);
            } else {
                // Uses Java regular expressions with find; Overpass uses POSIX extended ones.
                ok = value != null && Pattern.compile(wanted).matcher(value).find();
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** A way is within the radius when one of its nodes is. */
    boolean within(JSONObject element, double radius, double lat, double lon) throws JSONException {
        // Only the way's nodes are measured; Overpass also selects a way whose segment between two
        // distant nodes passes within the radius.
        if (element.has("lat")) {
            return distance(lat, lon, element.getDouble("lat"), element.getDouble("lon")) <= radius;
        }
        JSONArray refs = element.getJSONArray("nodes");
        for (int i = 0; i < refs.length(); i++) {
            JSONObject node = nodes.get(refs.getLong(i));
            if (distance(lat, lon, node.getDouble("lat"), node.getDouble("lon")) <= radius) {
                return true;
            }
        }
        return false;
    }

    /** The centre of the way's bounding box. */
    JSONObject center(JSONObject way) throws JSONException {
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        JSONArray refs = way.getJSONArray("nodes");
        for (int i = 0; i < refs.length(); i++) {
            JSONObject node = nodes.get(refs.getLong(i));
            minLat = Math.min(minLat, node.getDouble("lat"));
            maxLat = Math.max(maxLat, node.getDouble("lat"));
            minLon = Math.min(minLon, node.getDouble("lon"));
            maxLon = Math.max(maxLon, node.getDouble("lon"));
        }
        return new JSONObject().put("lat", (minLat + maxLat) / 2).put("lon", (minLon + maxLon) / 2);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }
}
