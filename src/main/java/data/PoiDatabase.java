/*
 * Opens or creates a private SQLite database file and makes sure the POI table exists. One
 * instance is shared through a static field, which callers must set before getInstance is used.
 */
package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The cash apps' local POI database: one table pois (name, street, city, postalCode, info, lat,
 * lon), filled by DbUpdateTask and searched by PoiSearchTask.
 */
public final class PoiDatabase {
    /**
     * Set from outside; getInstance never creates it.
     */
    public static PoiDatabase instance;

    public final Context context;
    public final SQLiteDatabase database;

    public PoiDatabase(Context context) {
        this.context = context;
        database = context.openOrCreateDatabase("pois.db", Context.MODE_PRIVATE, null);
        // IF NOT EXISTS keeps the existing table and its rows when the file was created before.
        database.execSQL("CREATE TABLE IF NOT EXISTS pois (name TEXT, street TEXT, city TEXT, postalCode TEXT,"
                + " info TEXT, lat REAL, lon REAL)");
    }

    public static PoiDatabase getInstance() {
        if (instance == null) {
            // Throws instead of returning null, so a missing setup shows at the first call.
            throw new IllegalArgumentException("PoiDatabase.instance must be set before PoiDatabase.getInstance()");
        }
        return instance;
    }
}
