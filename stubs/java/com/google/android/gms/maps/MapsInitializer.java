// Stand-in for the Google Maps SDK's MapsInitializer (the maps renderer needs Google Play services).
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Readies the maps classes (camera updates, marker images) before a map is shown. The stand-in's
 * in-memory map needs no renderer to be loaded, so it is always ready.
 */
public final class MapsInitializer {
    /** ConnectionResult.SUCCESS */
    private static final int SUCCESS = 0;

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        // Always success in this stub; the real method can return a Google Play services error
        // code.
        return SUCCESS;
    }
}
