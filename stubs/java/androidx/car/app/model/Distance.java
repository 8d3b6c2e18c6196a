// Stand-in for the Car App Library's Distance (androidx.car.app.model, not served by any registry).
package androidx.car.app.model;

/** A distance already in the unit to show, e.g. 2.35 with UNIT_KILOMETERS_P1 ("2.4 km"). */
public final class Distance {
    /** Kilometres shown with one decimal. */
    public static final int UNIT_KILOMETERS_P1 = 3;

    private final double displayDistance;
    private final int displayUnit;

    private Distance(double displayDistance, int displayUnit) {
        this.displayDistance = displayDistance;
        this.displayUnit = displayUnit;
    }

    /**
     * Takes any value, where the library's create throws IllegalArgumentException for a negative
     * distance.
     */
    public static Distance create(double displayDistance, int displayUnit) {
        return new Distance(displayDistance, displayUnit);
    }

    public double getDisplayDistance() {
        return displayDistance;
    }

    public int getDisplayUnit() {
        return displayUnit;
    }
}
