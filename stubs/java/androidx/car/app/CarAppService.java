// Stand-in for the Car App Library's CarAppService (androidx.car.app, not served by any registry).
package androidx.car.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.car.app.validation.HostValidator;

/**
 * The service a car host connects to. There is no host binder here: a host (or a test) calls
 * connectHost, which checks the host and opens a session.
 */
public abstract class CarAppService extends Service {
    public abstract HostValidator createHostValidator();

    public abstract Session onCreateSession();

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder in this stub, unlike the Car App Library, whose onBind returns the
        // binder the host talks through.
        return null;
    }

    /** A host connects: SecurityException if the validator refuses it, else a new open session. */
    public final Session connectHost(String hostPackageName, Intent intent) {
        if (!createHostValidator().isValidHost(hostPackageName)) {
            throw new SecurityException("Host not allowed: " + hostPackageName);
        }
        Session session = onCreateSession();
        session.open(this, intent);
        return session;
    }
}
