package app.car.screens;

/**
 * Where DisclaimerScreen goes once the disclaimer is accepted.
 */
public interface DisclaimerTarget {
}
