/*
 * Runnable holding one target object and a kind; run picks which call to make on the target by
 * that kind.
 */
package androidx.car.app.navigation;

public final class a_2 implements Runnable {
    public final int p;
    public final Object q;

    public a_2(Object target, int kind) {
        this.p = kind;
        this.q = target;
    }

    @Override
    public final void run() {
        int kind = this.p;
        Object obj = this.q;
        switch (kind) {
            case 0:
                NavigationManager.b((NavigationManager) obj);
                break;
            // Every kind other than 0 lands here, so q must then be a NavigationManagerCallback or
            // the cast throws.
            default:
                ((NavigationManagerCallback) obj).onAutoDriveEnabled();
                break;
        }
    }
}
