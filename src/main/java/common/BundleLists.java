/*
 * Flattens a list of Location or NamedLocation objects into a Bundle and back; toBundle and
 * fromBundle mirror each other and share the key scheme. Example: two named locations give size 2
 * plus the keys item0, item0name, item1 and item1name.
 */
package common;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;

import app.place.NamedLocation;

import java.util.ArrayList;

/**
 * Stores a list of locations or named locations in a bundle: its size, then each item under an
 * indexed key, a named location's name beside it.
 */
public final class BundleLists {
    public static final String KEY_SIZE = "size";
    public static final String KEY_ITEM_PREFIX = "item";
    private static final String KEY_NAME = "name";

    /** A null list gives a null bundle. */
    public static Bundle toBundle(ArrayList list) {
        if (list == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SIZE, list.size());
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            // A named location's name goes under item<i>name and its wrapped location under
            // item<i>; any other item must be Parcelable, or the cast throws ClassCastException.
            if (item instanceof NamedLocation) {
                bundle.putString(KEY_ITEM_PREFIX + i + KEY_NAME, ((NamedLocation) item).name);
                item = ((NamedLocation) item).location;
            }
            bundle.putParcelable(KEY_ITEM_PREFIX + i, (Parcelable) item);
        }
        return bundle;
    }

    /** A null bundle gives a null list. */
    public static ArrayList fromBundle(Bundle bundle, Class cls) {
        if (bundle == null) {
            return null;
        }
        // A bundle without a size reads 0 and gives an empty list.
        int size = bundle.getInt(KEY_SIZE);
        ArrayList list = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            Location location = bundle.getParcelable(KEY_ITEM_PREFIX + i);
            // cls decides how items are rebuilt: any class other than NamedLocation gives plain
            // Location objects.
            list.add(cls == NamedLocation.class
                    ? new NamedLocation(bundle.getString(KEY_ITEM_PREFIX + i + KEY_NAME), location)
                    : location);
        }
        return list;
    }
}
