/*
 * Four outcomes of a result: unknown, OK, no POIs, or network error.
 */
package app.place;

public enum ResultStatus
{
	eUnknown, eOK, eNoPOIs, eNetworkError;
}
