package start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import de.alratia.osmlocator.base.activities.AppMainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.MapillaryServer;
import stubserver.OverpassServer;
import stubserver.PlacesServer;
import stubserver.ReportServer;
import stubserver.TankerkoenigServer;
import support.TestApp;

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
        // Expects exactly LAT,LON with a dot as decimal mark; a value without a comma has no
        // position[1], so the run fails with ArrayIndexOutOfBoundsException on the next line but
        // one.
        String[] position = System.getProperty("position", "52.5200,13.4050").split(",");
        OverpassServer overpass = OverpassServer.start(18231);
        TankerkoenigServer tankerkoenig = TankerkoenigServer.start(18232);
        MapillaryServer mapillary = MapillaryServer.start(18233);
        ReportServer report = ReportServer.start(18234);
        PlacesServer places = PlacesServer.start(18235);
        try {
            // The device is placed before startMain, so the position and the location grant are
            // already in place when the main screen starts.
            TestApp.placeDevice(Double.parseDouble(position[0]), Double.parseDouble(position[1]));
            AppMainActivity activity = TestApp.startMain();
            System.out.println("== " + activity.getSupportActionBar().getTitle() + " / "
                    + activity.getSupportActionBar().getSubtitle());
            for (String row : TestApp.listRows(activity)) {
                System.out.println("-- " + row);
            }

            View root = activity.getWindow().getDecorView();
            // createBitmap throws IllegalArgumentException if the decor view has no laid-out size
            // (width or height 0); the NATIVE graphics mode on the class is what makes draw put
            // real pixels into the bitmap.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory; if target does not exist,
            // FileOutputStream throws FileNotFoundException.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            overpass.stop();
            tankerkoenig.stop();
            mapillary.stop();
            report.stop();
            places.stop();
        }
    }
}
