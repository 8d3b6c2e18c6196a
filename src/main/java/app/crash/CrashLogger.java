/*
 * Sends warnings and handled exceptions both to the Android log, tagged with the package name, and
 * to Firebase Crashlytics. A server's error body is read from its stream and logged as one
 * warning. Callers reach the logger through the static instance field, which getInstance only
 * returns and never creates, so that field must be assigned before the first call or getInstance
 * throws IllegalArgumentException.
 */
package app.crash;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Writes messages and handled exceptions to the device log and to the crash reports.
 */
public final class CrashLogger {

    public static CrashLogger instance;

    public final String tag;

    public CrashLogger(Context context) {
        // The package name tags every device log line written by log and logException.
        this.tag = context.getPackageName();
    }

    public static CrashLogger getInstance() {
        if (CrashLogger.instance == null) {
            throw new IllegalArgumentException("CrashLogger.initInstance() must be called before CrashLogger.getInstance()");
        }
        return CrashLogger.instance;
    }

    public void log(String message) {
        Log.w(tag, message);
        FirebaseCrashlytics.getInstance().log(message);
    }

    public void logException(Throwable throwable) {
        // String.valueOf turns a null message into the text "null", so a throwable without a
        // message still logs a line.
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    /**
     * Logs what a server sent with an error status. A null stream, which a connection gives when
     * it has no error body, logs nothing.
     */
    public void logErrorStream(InputStream errorStream) {
        if (errorStream == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // Reading line by line drops the stream's own line endings, so each line gets a '\n'
        // appended again.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            // A read that fails part way is logged as an exception, and the text read up to then
            // is still logged below.
            logException(e);
        }
        log(text.toString());
    }
}
