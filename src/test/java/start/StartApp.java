package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.activities.AppMainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.OverpassServer;

/**
 * The start: runs the app in Robolectric with the stand-in servers, at the position given as
 * -Dposition=LAT,LON, accepts the disclaimer as a user would, prints the rows of the nearby list
 * and writes a screenshot to target/start.png. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String[] position = System.getProperty("position", "52.5200,13.4050").split(",");
        OverpassServer overpass = OverpassServer.start(18231);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(position[0]));
            location.setLongitude(Double.parseDouble(position[1]));
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                    .simulateLocation(location);

            AppMainActivity activity = Robolectric.setupActivity(AppMainActivity.class);
            AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
            if (disclaimer != null && disclaimer.isShowing()) {
                ((CheckBox) disclaimer.findViewById(R.id.disclaimerCheckBox)).performClick();
                disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }

            System.out.println("== " + activity.getSupportActionBar().getTitle() + " / "
                    + activity.getSupportActionBar().getSubtitle());
            ListView list = activity.findViewById(android.R.id.list);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                System.out.println("-- " + ((TextView) row.findViewById(R.id.listItemTextView)).getText()
                        .toString().replace('\n', '|') + "  ["
                        + ((TextView) row.findViewById(R.id.listItemDistanceView)).getText() + "]");
            }

            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            overpass.stop();
        }
    }
}
