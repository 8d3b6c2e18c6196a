// Stand-in for Play services location's CurrentLocationRequest (location needs Google Play services).
package com.google.android.gms.location;

/** Asks for one current location at a priority. */
public final class CurrentLocationRequest {
    private final int priority;

    CurrentLocationRequest(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public static final class Builder {
        private int priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY;

        public Builder setPriority(int priority) {
            this.priority = Priority.check(priority);
            return this;
        }

        public CurrentLocationRequest build() {
            return new CurrentLocationRequest(priority);
        }
    }
}
