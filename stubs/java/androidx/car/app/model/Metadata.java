// Stand-in for the Car App Library's Metadata (androidx.car.app.model, not served by any registry).
package androidx.car.app.model;

/** Extra data of a row: the place it stands for. */
public final class Metadata {
    private final Place place;

    private Metadata(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }

    public static final class Builder {
        private Place place;

        public Builder setPlace(Place place) {
            this.place = place;
            return this;
        }

        public Metadata build() {
            return new Metadata(place);
        }
    }
}
