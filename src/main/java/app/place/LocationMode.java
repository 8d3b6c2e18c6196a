/*
 * Two location modes: automatic or manual.
 */
package app.place;

public enum LocationMode
{
	eAutomatic, eManual;
}
