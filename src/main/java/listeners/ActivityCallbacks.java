/*
 * One class that serves as success, failure and camera-move listener, with mode choosing what each
 * callback does and host cast to the class that mode expects. Mode 1 handles the outcome of a
 * location settings check on a BaseLocationActivity. Mode 20 tracks map moves on
 * ReportMissingActivity. A callback whose mode has no case returns without acting.
 */
package listeners;

import android.content.IntentSender;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.crash.CrashLogger;
import app.location2.BaseLocationActivity;

import de.alratia.osmlocator.base.activities.ReportMissingActivity;

/**
 * Shared implementation of several callbacks; {@code mode} selects the behaviour and {@code host} is
 * the object it acts on.
 */
public final class ActivityCallbacks implements OnSuccessListener<Object>, OnFailureListener, GoogleMap.OnCameraMoveListener {
    /**
     * Untyped; each case casts it, so a host of the wrong type throws ClassCastException.
     */
    public final Object host;
    public final int mode;

    public ActivityCallbacks(Object host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public final void onSuccess(Object result) {
        switch (mode) {
            case 1:
                // The location settings suit the request: updates can start.
                ((BaseLocationActivity) host).requestLocationUpdates();
                return;
        }
    }

    @Override
    public final void onFailure(Exception e) {
        switch (mode) {
            case 1:
                // The settings need a change the user can make: the system dialog answers in
                // onActivityResult under 7774. Other failures leave the updates off.
                if (e instanceof ResolvableApiException) {
                    try {
                        ((ResolvableApiException) e).startResolutionForResult((BaseLocationActivity) host, 7774);
                    } catch (IntentSender.SendIntentException sendException) {
                        // If the dialog cannot be started, the error is only logged and updates
                        // stay off.
                        CrashLogger.getInstance().logException(sendException);
                    }
                }
                return;
        }
    }

    @Override
    public final void onCameraMove() {
        switch (mode) {
            case 20: {
                // The missing place is where the map is moved to: once it was moved, the report
                // can be sent (with a valid e-mail address).
                ReportMissingActivity activity = (ReportMissingActivity) host;
                // Set even when the menu item does not exist yet.
                activity.mapMoved = true;
                if (activity.sendMenuItem != null) {
                    // With the move done, the e-mail check alone decides whether sending is
                    // enabled.
                    activity.sendMenuItem.setEnabled(activity.isEmailValid());
                }
                return;
            }
        }
    }
}
