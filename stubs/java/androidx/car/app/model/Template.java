// Stand-in for the Car App Library's Template (androidx.car.app.model, not served by any registry).
package androidx.car.app.model;

/** What a screen gives the host to draw. */
public interface Template {
}
