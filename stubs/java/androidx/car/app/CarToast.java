// Stand-in for the Car App Library's CarToast (androidx.car.app, not served by any registry).
package androidx.car.app;

import android.widget.Toast;

/** A short message the host shows over the car screen; here shown as an Android toast. */
public final class CarToast {
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    private final CarContext context;
    private final CharSequence text;
    private final int duration;

    private CarToast(CarContext context, CharSequence text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    public static CarToast makeText(CarContext context, CharSequence text, int duration) {
        return new CarToast(context, text, duration);
    }

    public void show() {
        Toast.makeText(context, text, duration).show();
    }
}
