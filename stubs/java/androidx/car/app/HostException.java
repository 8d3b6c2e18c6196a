// Stand-in for the Car App Library's HostException (androidx.car.app, not served by any registry).
package androidx.car.app;

/** Thrown when the host cannot do what the app asked, e.g. start an intent no app handles. */
public final class HostException extends RuntimeException {
    public HostException(String message) {
        super(message);
    }
}
