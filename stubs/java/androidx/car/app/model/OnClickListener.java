// Stand-in for the Car App Library's OnClickListener (androidx.car.app.model, not served by any registry).
package androidx.car.app.model;

/** Called by the host when the user clicks an action or a row. */
public interface OnClickListener {
    void onClick();
}
