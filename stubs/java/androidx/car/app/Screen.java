// Stand-in for the Car App Library's Screen (androidx.car.app, not served by any registry).
package androidx.car.app;

import androidx.car.app.model.Template;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * One car screen, a lifecycle owner driven by its ScreenManager. The host asks for the template
 * when the screen starts and on each invalidate() while it is started; the last template and the
 * number of requests stay readable.
 */
public abstract class Screen implements LifecycleOwner {
    private final CarContext carContext;
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private Template lastTemplate;
    private int templateRequests;

    protected Screen(CarContext carContext) {
        this.carContext = carContext;
    }

    public abstract Template onGetTemplate();

    public final CarContext getCarContext() {
        return carContext;
    }

    public final ScreenManager getScreenManager() {
        return carContext.getCarService(ScreenManager.class);
    }

    @Override
    public final Lifecycle getLifecycle() {
        return lifecycle;
    }

    /** Asks for a new template now if the screen is shown (started); otherwise when it starts. */
    public final void invalidate() {
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            // In this stub onGetTemplate runs at once inside invalidate, whereas the Car App
            // Library only asks the host, which requests the template later.
            requestTemplate();
        }
    }

    /** Removes this screen from the stack and destroys it. */
    public final void finish() {
        getScreenManager().remove(this);
    }

    /** The template of the host's last request, or null before the first. */
    public final Template getLastTemplate() {
        return lastTemplate;
    }

    /** How many times the host asked onGetTemplate. */
    public final int getTemplateRequestCount() {
        return templateRequests;
    }

    void moveTo(Lifecycle.State target) {
        Lifecycle.State current = lifecycle.getCurrentState();
        if (current == target || current == Lifecycle.State.DESTROYED
                || (current == Lifecycle.State.INITIALIZED && target == Lifecycle.State.DESTROYED)) {
            return;
        }
        if (target.isAtLeast(Lifecycle.State.STARTED) && !current.isAtLeast(Lifecycle.State.STARTED)) {
            lifecycle.setCurrentState(Lifecycle.State.STARTED);
            requestTemplate();
        }
        lifecycle.setCurrentState(target);
    }

    private void requestTemplate() {
        templateRequests++;
        lastTemplate = onGetTemplate();
    }
}
