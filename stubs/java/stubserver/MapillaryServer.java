// Stand-in for Mapillary's coverage tiles (tiles.mapillary.com/maps/vtp/mly1_public/2/{z}/{x}/{y}): vector tiles made from the image list mapillary.txt.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves GET /maps/vtp/mly1_public/2/{z}/{x}/{y}?access_token=.. on 127.0.0.1 as a Mapbox vector
 * tile (protocol buffers, extent 4096) whose layer "image" holds a point per listed image inside
 * the tile, with the image id as the feature id and as its "id" property. A tile without images
 * has no layer; a request without access_token is refused with 401, as Mapillary does.
 */
public final class MapillaryServer {
    static final Pattern TILE = Pattern.compile("/maps/vtp/mly1_public/2/(\\d+)/(\\d+)/(\\d+)");
    static final int EXTENT = 4096;

    private final HttpServer server;
    /** Image id, latitude, longitude. */
    private final List<String[]> images = new ArrayList<>();

    private MapillaryServer(HttpServer server) throws IOException {
        this.server = server;
        try (InputStream in = MapillaryServer.class.getResourceAsStream("/mapillary.txt")) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    images.add(line.trim().split("\\s+"));
                }
            }
        }
    }

    public static MapillaryServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        MapillaryServer mapillary = new MapillaryServer(http);
        http.createContext("/", mapillary::handle);
        http.start();
        return mapillary;
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        Matcher tile = TILE.matcher(exchange.getRequestURI().getPath());
        String query = exchange.getRequestURI().getRawQuery();
        int status = 200;
        byte[] body;
        String type = "application/x-protobuf";
        // Any access_token value is accepted; Mapillary also rejects tokens that are not valid.
        if (query == null || !("&" + query).contains("&access_token=")) {
            status = 401;
            type = "application/json";
            body = "{\"error\":{\"message\":\"An access token is required\"}}".getBytes(StandardCharsets.UTF_8);
        } else if (!tile.matches()) {
            status = 404;
            type = "text/plain";
            body = "Only /maps/vtp/mly1_public/2/{z}/{x}/{y} is served here".getBytes(StandardCharsets.UTF_8);
        } else {
            body = tile(Integer.parseInt(tile.group(1)), Integer.parseInt(tile.group(2)), Integer.parseInt(tile.group(3)));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The vector tile (zoom, x, y) with the images inside it. */
    byte[] tile(int zoom, int x, int y) {
        double count = 1 << zoom;
        ByteArrayOutputStream layer = new ByteArrayOutputStream();
        field(layer, 15, 0); varint(layer, 2);                       // version
        bytes(layer, 1, "image".getBytes(StandardCharsets.UTF_8));   // name
        bytes(layer, 3, "id".getBytes(StandardCharsets.UTF_8));      // keys[0]
        int features = 0;
        // Images go into tiles at every zoom; Mapillary serves its image layer only at zoom 14,
        // with overview and sequence layers at lower zooms.
        for (String[] image : images) {
            long id = Long.parseLong(image[0]);
            double lat = Math.toRadians(Double.parseDouble(image[1]));
            double worldX = (Double.parseDouble(image[2]) + 180) / 360 * count - x;
            double worldY = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * count - y;
            if (worldX < 0 || worldX >= 1 || worldY < 0 || worldY >= 1) {
                continue;
            }
            ByteArrayOutputStream geometry = new ByteArrayOutputStream();
            varint(geometry, (1 << 3) | 1);                          // MoveTo, one point
            varint(geometry, zigzag((long) Math.floor(worldX * EXTENT)));
            varint(geometry, zigzag((long) Math.floor(worldY * EXTENT)));
            ByteArrayOutputStream feature = new ByteArrayOutputStream();
            field(feature, 1, 0); varint(feature, id);               // id
            ByteArrayOutputStream tags = new ByteArrayOutputStream();
            // The only property is id; Mapillary's image features also carry captured_at,
            // compass_angle, sequence_id and is_pano, among others.
            varint(tags, 0);                                         // keys[0] "id" =
            varint(tags, features);                                  // values[features]
            bytes(feature, 2, tags.toByteArray());
            field(feature, 3, 0); varint(feature, 1);                // type POINT
            bytes(feature, 4, geometry.toByteArray());
            bytes(layer, 2, feature.toByteArray());
            ByteArrayOutputStream value = new ByteArrayOutputStream();
            field(value, 4, 0); varint(value, id);                   // int_value
            bytes(layer, 4, value.toByteArray());
            features++;
        }
        field(layer, 5, 0); varint(layer, EXTENT);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (features > 0) {
            bytes(out, 3, layer.toByteArray());
        }
        return out.toByteArray();
    }

    static long zigzag(long value) {
        return (value << 1) ^ (value >> 63);
    }

    static void field(ByteArrayOutputStream out, int number, int wireType) {
        varint(out, ((long) number << 3) | wireType);
    }

    static void bytes(ByteArrayOutputStream out, int number, byte[] data) {
        field(out, number, 2);
        varint(out, data.length);
        out.write(data, 0, data.length);
    }

    static void varint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }
}
