package app.car.screens;

/**
 * Where PermissionScreen goes once location access is answered.
 */
public interface PermissionTarget {
}
