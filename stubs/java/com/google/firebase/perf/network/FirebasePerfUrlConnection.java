// Stand-in for Firebase Performance Monitoring's URL connection wrapper (not served).
package com.google.firebase.perf.network;

/**
 * Without a performance backend there is nothing to measure for: the connection is handed back
 * as it is.
 */
public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    /**
     * Returns its argument unchanged; Firebase returns a wrapper that times the request.
     */
    public static Object instrument(Object connection) {
        return connection;
    }
}
