// Stand-in for the Car App Library's Session (androidx.car.app, not served by any registry).
package androidx.car.app;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/** One host connection: owns the CarContext and, through it, the screen stack. */
public abstract class Session implements LifecycleOwner {
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private final CarContext carContext = new CarContext(lifecycle);

    public abstract Screen onCreateScreen(Intent intent);

    public final CarContext getCarContext() {
        return carContext;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /** Created, first screen pushed on top of what onCreateScreen pushed, then resumed. */
    void open(Context base, Intent intent) {
        carContext.attach(base);
        ScreenManager screenManager = carContext.getCarService(ScreenManager.class);
        screenManager.moveSession(Lifecycle.State.CREATED);
        screenManager.push(onCreateScreen(intent));
        screenManager.moveSession(Lifecycle.State.RESUMED);
    }
}
