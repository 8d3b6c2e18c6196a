// Stand-in for the Car App Library's OnRequestPermissionsListener (androidx.car.app, not served by any registry).
package androidx.car.app;

import java.util.List;

/** Receives the answer of CarContext.requestPermissions. */
public interface OnRequestPermissionsListener {
    void onRequestPermissionsResult(List<String> grantedPermissions, List<String> rejectedPermissions);
}
