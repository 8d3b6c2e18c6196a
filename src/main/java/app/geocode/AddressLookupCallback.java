/*
 * Single-method listener through which AddressLookupTask delivers its result from onPostExecute,
 * on the main thread.
 */
package app.geocode;

import app.place.Address;
import app.place.LocationFix;

/**
 * Receives what an AddressLookupTask found: the address of a fix, or for a search by text a new fix
 * (still without its address) and the address found there. A search that found nothing gives
 * null for both.
 */
public interface AddressLookupCallback {
    void onAddressFound(LocationFix fix, Address address);
}
