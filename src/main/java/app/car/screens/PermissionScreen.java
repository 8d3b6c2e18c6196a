/*
 * Asks for location access with a message and one button that acts only while the car is parked.
 * The click runs ClickAction code 2, which requests fine and coarse location. On full approval
 * with a NavigationTarget, it pops the screen manager and finishes this screen; otherwise it
 * closes the app.
 */
package app.car.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.ParkedOnlyOnClickListener;
import androidx.car.app.model.Template;

import de.alratia.fuellocator.R;

public final class PermissionScreen extends Screen {
    /**
     * The field is declared as a PermissionTarget, but the permission callback acts normally only
     * when this is a NavigationTarget; the constructor guarantees that type.
     */
    public final PermissionTarget target;
    public PermissionScreen(CarContext context, NavigationTarget target) {
        super(context);
        this.target = target;
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        Action clickAction = new Action.Builder()
                .setTitle(getCarContext().getString(R.string.grant_access_title))
                .setOnClickListener(
                        ParkedOnlyOnClickListener.create(new ClickAction(this, 2))
                )
                .build();
        return new MessageTemplate.Builder(
                getCarContext().getString(R.string.grant_access_message) )
                .addAction(clickAction)
                .setHeaderAction(Action.APP_ICON )
                .build();
    }
}
