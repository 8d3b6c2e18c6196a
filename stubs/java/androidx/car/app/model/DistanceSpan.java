// Stand-in for the Car App Library's DistanceSpan (androidx.car.app.model, not served by any registry).
package androidx.car.app.model;

/** Set on a text range that the host replaces by the distance (read with Spanned.getSpans). */
public final class DistanceSpan {
    private final Distance distance;

    private DistanceSpan(Distance distance) {
        this.distance = distance;
    }

    /**
     * Accepts null, which the library rejects.
     */
    public static DistanceSpan create(Distance distance) {
        return new DistanceSpan(distance);
    }

    public Distance getDistance() {
        return distance;
    }
}
