// Stand-in for the Car App Library's Place (androidx.car.app.model, not served by any registry).
package androidx.car.app.model;

/** A location, with a marker if it is to be shown on the map. */
public final class Place {
    private final CarLocation location;
    private final PlaceMarker marker;

    private Place(CarLocation location, PlaceMarker marker) {
        this.location = location;
        this.marker = marker;
    }

    public CarLocation getLocation() {
        return location;
    }

    /** The marker, or null when the place is not marked. */
    public PlaceMarker getMarker() {
        return marker;
    }

    public static final class Builder {
        private final CarLocation location;
        private PlaceMarker marker;

        public Builder(CarLocation location) {
            this.location = location;
        }

        public Builder setMarker(PlaceMarker marker) {
            this.marker = marker;
            return this;
        }

        public Place build() {
            return new Place(location, marker);
        }
    }
}
