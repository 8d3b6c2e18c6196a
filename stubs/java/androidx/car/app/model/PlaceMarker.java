// Stand-in for the Car App Library's PlaceMarker (androidx.car.app.model, not served by any registry).
package androidx.car.app.model;

/** Asks the host to mark a place on the map with its default marker. */
public final class PlaceMarker {
    private PlaceMarker() {
    }

    public static final class Builder {
        public PlaceMarker build() {
            return new PlaceMarker();
        }
    }
}
