/*
 * Downloads the icon config on a background thread, keeps it only when it differs from the stored
 * copy, and on the UI thread has the IconManager reload once a new copy was stored. doInBackground
 * dispatches on mode and onPostExecute acts on its result. updateConfig and readAll are public and
 * static, usable without a task.
 */
package tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import app.crash.CrashLogger;

import de.alratia.fuellocator.R;

import icon.IconManager;

import parser.IconConfigParser;

/**
 * Mode 0 fetches the icon config from icon_config_url into the files dir, where it takes
 * precedence over the bundled asset, and reloads the icons when it changed. An empty URL (apps
 * that ship their config only) fetches nothing.
 */
public final class IconTask extends AsyncTask<Void, Void, Boolean> {
    public final IconManager iconManager;
    public final int mode;

    public IconTask(IconManager iconManager, int mode) {
        this.iconManager = iconManager;
        this.mode = mode;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        switch (mode) {
            case 0:
                return updateConfig(iconManager.context);
            default:
                return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        // Unboxes the result; doInBackground returns true only when updateConfig stored a new
        // copy, so an unchanged or failed fetch never triggers a reload.
        if (changed) {
            iconManager.loadConfig();
        }
    }

    /**
     * Only a config that parses replaces the stored copy; the stored copy is kept when the fetch
     * fails.
     */
    public static boolean updateConfig(Context context) {
        String url = context.getString(R.string.icon_config_url);
        if (url.isEmpty()) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 15 seconds, so a stalled server ends in an IOException that is
            // logged and reported as no change.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            byte[] data = readAll(connection.getInputStream());
            File configFile = new File(context.getFilesDir(), "iconconfig.xml");
            // A byte-for-byte equal download returns false before parsing or writing, so the
            // reload is skipped; readAll closes the FileInputStream itself.
            if (configFile.exists() && Arrays.equals(data, readAll(new FileInputStream(configFile)))) {
                return false;
            }
            new IconConfigParser().parse(new ByteArrayInputStream(data));
            // Writing goes to a separate .part file first, and only the rename replaces
            // iconconfig.xml, so a write cut short never leaves a half-written config; a failed
            // rename returns false.
            File partFile = new File(context.getFilesDir(), "iconconfig.xml.part");
            try (OutputStream out = new FileOutputStream(partFile)) {
                out.write(data);
            }
            return partFile.renameTo(configFile);
        } catch (IOException e) {
            CrashLogger.getInstance().logException(e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        // Closes the caller's stream when done, whether reading succeeded or threw.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
