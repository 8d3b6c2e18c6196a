/*
 * Two origins for a position: user location or search location.
 */
package app.place;

public enum LocationOrigin
{
	eUserLocation, eSearchLocation;
}
