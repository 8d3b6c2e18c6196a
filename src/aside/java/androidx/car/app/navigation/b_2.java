/*
 * Adapter serving two host-call interfaces with one stored object; which dispatch is called
 * decides how p is cast.
 */
package androidx.car.app.navigation;

import androidx.car.app.HostCall;
import androidx.car.app.serialization.Bundleable;
import androidx.car.app.utils.RemoteUtils;

public final class b_2 implements RemoteUtils.HostCall, HostCall {

    public final Object p;

    public b_2(Object obj) {
        this.p = obj;
    }

    @Override
    public final Object dispatch() {
        return NavigationManager$1.I((NavigationManager$1) this.p);
    }

    /**
     * Here p must be a Bundleable and the argument an INavigationHost, whereas the no-argument
     * dispatch casts p to NavigationManager$1.
     */
    @Override
    public final Object dispatch(Object obj) {
        return NavigationManager.a((Bundleable) this.p, (INavigationHost) obj);
    }
}
