/*
 * Opens the detail view for one place. MainScreen creates one listener per row, bound to that
 * row's Poi, and a click pushes a new DetailScreen onto that screen's manager. The detail pane's
 * BACK action then returns to the list.
 */
package app.car.screens;

import androidx.car.app.ScreenManager;
import androidx.car.app.model.OnClickListener;

import app.place.Poi;

public final class PlaceClickListener implements OnClickListener {
    public final MainScreen screen;
    public final Poi place;

    public PlaceClickListener(MainScreen screen, Poi place) {
        this.screen = screen;
        this.place = place;
    }

    @Override
    public void onClick() {
        ScreenManager manager = screen.getScreenManager();
        DetailScreen detailScreen = new DetailScreen(screen.getCarContext(), place);
        manager.push(detailScreen);
    }
}
