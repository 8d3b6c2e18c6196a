// Stand-in for the Car App Library's CarContext (androidx.car.app, not served by any registry).
package androidx.car.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.car.app.constraints.ConstraintManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The context of one session: wraps the service's context (attached when the host connects) and
 * hands out the session's car services.
 */
public class CarContext extends ContextWrapper {
    public static final String ACTION_NAVIGATE = "androidx.car.app.action.NAVIGATE";

    private final ScreenManager screenManager;
    private final ConstraintManager constraintManager = new ConstraintManager();

    CarContext(LifecycleRegistry sessionLifecycle) {
        super(null);
        screenManager = new ScreenManager(sessionLifecycle);
    }

    void attach(Context base) {
        attachBaseContext(base);
    }

    /** ScreenManager.class or ConstraintManager.class: the one instance of this session. */
    public <T> T getCarService(Class<T> serviceClass) {
        if (serviceClass == ScreenManager.class) {
            return serviceClass.cast(screenManager);
        }
        if (serviceClass == ConstraintManager.class) {
            return serviceClass.cast(constraintManager);
        }
        // This stub serves only ScreenManager and ConstraintManager; the Car App Library's
        // CarContext also serves others, such as AppManager and NavigationManager.
        throw new IllegalArgumentException("No car service of type " + serviceClass.getName());
    }

    /** Starts the activity that handles the intent; HostException when no installed app does. */
    public void startCarApp(Intent intent) {
        Intent start = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (getPackageManager().resolveActivity(start, 0) == null) {
            throw new HostException("No app handles " + intent);
        }
        startActivity(start);
    }

    /**
     * Answers from the permissions the app holds now: the host shows no dialog here, so granted
     * ones come back approved and the others rejected.
     */
    public void requestPermissions(List<String> permissions, OnRequestPermissionsListener listener) {
        List<String> granted = new ArrayList<>();
        List<String> rejected = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                rejected.add(permission);
            }
        }
        listener.onRequestPermissionsResult(granted, rejected);
    }

    /** Ends the session: it and all its screens are destroyed. */
    public void finishCarApp() {
        screenManager.moveSession(Lifecycle.State.DESTROYED);
    }
}
