// Stand-in for the Google Maps SDK's BitmapDescriptorFactory (the maps renderer needs Google Play services).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Makes marker images. */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** Keeps a copy, so later changes to the caller's bitmap do not reach the marker. */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        // No initialisation check here; the real factory throws when used before the maps classes
        // are initialised.
        return new BitmapDescriptor(image.copy(image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888, false));
    }
}
