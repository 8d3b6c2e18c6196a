/*
 * Handles clicks for all the car screens by switching on a fixed action code given at
 * construction. Code 0 starts navigation to a DetailScreen's place, 1 makes MainScreen fetch a
 * fresh location, and 2 asks for location permission from a PermissionScreen. Any other code
 * records that the user accepted the disclaimer on a DisclaimerScreen. The screen passed in must
 * match the code, because each branch casts it to the type that branch expects. The permission and
 * disclaimer branches leave their screen by popping the ScreenManager held in a NavigationTarget
 * and then finishing the screen.
 */
package app.car.screens;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.HostException;
import androidx.car.app.Screen;
import androidx.car.app.model.OnClickListener;

import de.alratia.fuellocator.R;

import app.place.LocationFix;
import app.crash.CrashLogger;

import java.util.Arrays;

public final class ClickAction implements OnClickListener {
    public final int action; // 0: Navigation, 1: Aktualisieren, 2: Berechtigungen anfordern, sonst: Hinweis akzeptieren
    public final Screen screen;

    public ClickAction(Screen screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public void onClick() {
        switch (action) {
            case 0:
                DetailScreen detailScreen = (DetailScreen) screen;
                CarContext carContext = detailScreen.getCarContext();
                LocationFix fix = detailScreen.place.fix;
                // The fixed 0,0 part is a placeholder, and the destination goes in the q
                // parameter; for example, latitude 52.5 and longitude 13.4 give
                // "geo:0,0?q=52.5,13.4".
                Uri uri =  Uri.parse("geo:0,0?q=" + fix.location.getLatitude() + ","
                        + fix.location.getLongitude());
                Intent intent = new Intent(CarContext.ACTION_NAVIGATE, uri);
                // startCarApp throws HostException when the host cannot handle the navigation
                // intent; the error is shown as a toast and logged, so it does not escape the
                // click handler.
                try {
                    carContext.startCarApp(intent);
                } catch (HostException e) {
                    CarToast.makeText(carContext, carContext.getString(R.string.app_not_found), CarToast.LENGTH_LONG).show();
                    CrashLogger.getInstance().logException(e);
                }
                break;

            case 1:
                MainScreen mainScreen = (MainScreen) screen;
                mainScreen.requestLocationUpdates();
                break;

            case 2:
                PermissionScreen permissionScreen = (PermissionScreen) screen;
                CarContext context = permissionScreen.getCarContext();
                // The request runs asynchronously, and the callback runs later with the lists of
                // approved and rejected permissions.
                context.requestPermissions
                        (
                                Arrays.asList
                                        (
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_COARSE_LOCATION
                                        ),
                                (approved, rejected) -> {
                                    // The screen is left normally only when no permission was
                                    // rejected and the target is a NavigationTarget.
                                    if (rejected.isEmpty() && permissionScreen.target instanceof NavigationTarget) {
                                        NavigationTarget navigationTarget = (NavigationTarget) permissionScreen.target;
                                        navigationTarget.screenManager.pop();
                                        permissionScreen.finish();
                                    } else {
                                        // Any rejection, or a target of another type, closes the
                                        // whole car app.
                                        permissionScreen.getCarContext().finishCarApp();
                                    }
                                }
                        );
                break;

            default:
                DisclaimerScreen disclaimerScreen = (DisclaimerScreen) screen;
                Context ctx = disclaimerScreen.getCarContext();
                // Stores false under the disclaimer key in the default shared preferences; apply
                // writes asynchronously.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
                editor.putBoolean(ctx.getResources().getString(R.string.show_disclaimer_key), false);
                editor.apply();
                // The field is declared as a DisclaimerTarget, but this cast requires the object
                // to be a NavigationTarget.
                NavigationTarget navigationTarget = (NavigationTarget) disclaimerScreen.target;
                navigationTarget.screenManager.pop();
                disclaimerScreen.finish();
        }
    }
}
