/*
 * Converts a latitude and longitude to the integer tile index at a zoom level, and back to a
 * fractional position inside that tile. Both directions use the same worldX and worldY fractions
 * of the whole map, scaled by 2^zoom.
 */
package geo;

import android.location.Location;

/**
 * A Web Mercator map tile (zoom, x, y) as the Mapillary coverage tiles are addressed. Zoom 14 is
 * the level whose tiles list single images.
 */
public final class MapTile {
    public static final int IMAGE_ZOOM = 14;

    public final int zoom;
    public final int x;
    public final int y;

    /**
     * The tile at the image zoom level that holds the given position.
     */
    public MapTile(Location location) {
        this(location.getLatitude(), location.getLongitude(), IMAGE_ZOOM);
    }

    public MapTile(double latitude, double longitude, int zoom) {
        this.zoom = zoom;
        // 2^zoom tiles per axis; zoom 14 gives 16384.
        final int count = 1 << zoom;
        // Clamped to 0..count-1 so that longitude 180 or a clamped pole stays in the last tile;
        // e.g. longitude 0 at zoom 1 gives worldX 0.5 and x 1.
        this.x = Math.max(0, Math.min(count - 1, (int) Math.floor(worldX(longitude) * count)));
        this.y = Math.max(0, Math.min(count - 1, (int) Math.floor(worldY(latitude) * count)));
    }

    /**
     * The horizontal position of a longitude in this tile, in tile widths (0 to 1 inside).
     */
    public double tileX(double longitude) {
        // Not clamped: points outside this tile give values below 0 or above 1.
        return worldX(longitude) * (1 << zoom) - x;
    }

    /**
     * The vertical position of a latitude in this tile, in tile heights from the top.
     */
    public double tileY(double latitude) {
        return worldY(latitude) * (1 << zoom) - y;
    }

    private static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double worldY(double latitude) {
        // Web Mercator ends at about 85.05 degrees north and south.
        final double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        // Fraction from the top of the map: 0 at the northern limit, 1 at the southern one; at the
        // equator tan 0 + 1/cos 0 = 1, log 1 = 0, giving 0.5.
        return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0;
    }
}
