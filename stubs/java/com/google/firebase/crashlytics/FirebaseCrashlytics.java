// Stand-in for Firebase Crashlytics (not served; it reports to Google's servers).
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayDeque;

/**
 * Keeps the latest log lines in memory and writes each recorded exception, with those lines, to
 * the device log instead of sending a report.
 */
public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    /**
     * Bounds the kept log by line count; Crashlytics bounds its log by size, 64 KB.
     */
    private static final int MAX_LINES = 64;
    private static FirebaseCrashlytics instance;

    private final ArrayDeque<String> lines = new ArrayDeque<>();

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void log(String message) {
        if (lines.size() == MAX_LINES) {
            lines.removeFirst();
        }
        lines.addLast(message);
    }

    public synchronized void recordException(Throwable throwable) {
        if (throwable == null) {
            Log.w(TAG, "A null value was passed to recordException. Ignoring.");
            return;
        }
        StringBuilder report = new StringBuilder("Non-fatal exception");
        for (String line : lines) {
            report.append('\n').append(line);
        }
        Log.e(TAG, report.toString(), throwable);
    }
}
