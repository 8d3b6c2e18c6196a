/*
 * Chooses the starting screens from two checks: location permission and whether the disclaimer
 * should be shown. When permission is granted and no disclaimer is due, MainScreen is the only
 * screen. Otherwise MainScreen is pushed first so it sits at the bottom, then the permission
 * screen and/or disclaimer go on top, each given a NavigationTarget with this ScreenManager. The
 * returned screen ends up on top of the ones pushed here. So when both are needed, the disclaimer
 * is handled before the permission screen below it.
 */
package app.car.screens;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.Session;

import app.format.FormatUtils;
import app.maps.MapHelper;

public final class MainSession extends Session {
    @NonNull
    @Override
    public Screen onCreateScreen(@NonNull Intent intent) {
        if (FormatUtils.hasLocationPermission(getCarContext()) &&
                !MapHelper.shouldShowDisclaimer(getCarContext())) {
            return new MainScreen(getCarContext());
        } else if (FormatUtils.hasLocationPermission(getCarContext()) &&
                MapHelper.shouldShowDisclaimer(getCarContext())) {
            ScreenManager screenManager = getCarContext().getCarService(ScreenManager.class);
            screenManager.push(new MainScreen(getCarContext()));
            return new DisclaimerScreen(getCarContext(), new NavigationTarget(screenManager, 0));
        } else if (!FormatUtils.hasLocationPermission(getCarContext()) &&
                !MapHelper.shouldShowDisclaimer(getCarContext())) {
            ScreenManager screenManager = getCarContext().getCarService(ScreenManager.class);
            screenManager.push(new MainScreen(getCarContext()));
            return new PermissionScreen(getCarContext(), new NavigationTarget(screenManager, 1));
        } else {
            ScreenManager screenManager = getCarContext().getCarService(ScreenManager.class);
            screenManager.push(new MainScreen(getCarContext()));
            screenManager.push(new PermissionScreen(getCarContext(), new NavigationTarget(screenManager, 2)));
            return new DisclaimerScreen(getCarContext(), new NavigationTarget(screenManager, 3));
        }
    }
}
