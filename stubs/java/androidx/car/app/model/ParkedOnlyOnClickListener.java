// Stand-in for the Car App Library's ParkedOnlyOnClickListener (androidx.car.app.model, not served by any registry).
package androidx.car.app.model;

/** Marks a click the host delivers only while the car is parked; the click is passed on as is. */
public final class ParkedOnlyOnClickListener implements OnClickListener {
    private final OnClickListener listener;

    private ParkedOnlyOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public static ParkedOnlyOnClickListener create(OnClickListener listener) {
        return new ParkedOnlyOnClickListener(listener);
    }

    @Override
    public void onClick() {
        listener.onClick();
    }
}
