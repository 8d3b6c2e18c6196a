/*
 * Holds the ScreenManager that the disclaimer and permission screens use, through ClickAction, to
 * pop themselves back to the screens below. It also holds an index that MainSession sets from 0 to
 * 3.
 */
package app.car.screens;

import androidx.car.app.ScreenManager;

public final class NavigationTarget implements DisclaimerTarget, PermissionTarget {

    public final int screenIndex;
    public final ScreenManager screenManager;

    public NavigationTarget(final ScreenManager screenManager, final int screenIndex) {
        this.screenIndex = screenIndex;
        this.screenManager = screenManager;
    }
}
