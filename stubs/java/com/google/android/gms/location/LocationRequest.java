// Stand-in for Play services location's LocationRequest (location needs Google Play services).
package com.google.android.gms.location;

/** Asks for location updates at a priority and interval. */
public final class LocationRequest {
    /**
     * This stub keeps only the priority and the two intervals, whereas the library's request also
     * carries values such as duration, max updates and max update delay, which this builder cannot
     * set.
     */
    private final int priority;
    private final long intervalMillis;
    private final long minUpdateIntervalMillis;

    LocationRequest(int priority, long intervalMillis, long minUpdateIntervalMillis) {
        this.priority = priority;
        this.intervalMillis = intervalMillis;
        this.minUpdateIntervalMillis = minUpdateIntervalMillis;
    }

    public int getPriority() {
        return priority;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    /** Updates come no faster than this. */
    public long getMinUpdateIntervalMillis() {
        return minUpdateIntervalMillis;
    }

    @Override public String toString() {
        return "LocationRequest[priority=" + priority + ", interval=" + intervalMillis
                + "ms, minUpdateInterval=" + minUpdateIntervalMillis + "ms]";
    }

    public static final class Builder {
        private final int priority;
        private final long intervalMillis;
        /** -1 until set: then the interval itself. */
        private long minUpdateIntervalMillis = -1;

        public Builder(int priority, long intervalMillis) {
            if (intervalMillis < 0) {
                throw new IllegalArgumentException("intervalMillis must be greater than or equal to 0");
            }
            this.priority = Priority.check(priority);
            this.intervalMillis = intervalMillis;
        }

        public Builder setMinUpdateIntervalMillis(long minUpdateIntervalMillis) {
            if (minUpdateIntervalMillis < -1) {
                throw new IllegalArgumentException("minUpdateIntervalMillis must be greater than or equal to 0, or IMPLICIT_MIN_UPDATE_INTERVAL");
            }
            this.minUpdateIntervalMillis = minUpdateIntervalMillis;
            return this;
        }

        public LocationRequest build() {
            long minInterval = minUpdateIntervalMillis == -1 ? intervalMillis : Math.min(minUpdateIntervalMillis, intervalMillis);
            return new LocationRequest(priority, intervalMillis, minInterval);
        }
    }
}
