/*
 * Shows the disclaimer text with a single accept button. ParkedOnlyOnClickListener makes the host
 * act on the button only while the car is parked. The click goes to ClickAction's default branch,
 * which stores the acceptance and uses the target to leave this screen.
 */
package app.car.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.LongMessageTemplate;
import androidx.car.app.model.ParkedOnlyOnClickListener;
import androidx.car.app.model.Template;

import de.alratia.fuellocator.R;

import app.util.AppUtils;

public final class DisclaimerScreen extends Screen {
    /**
     * The field is declared as a DisclaimerTarget, but ClickAction casts it back to a
     * NavigationTarget; the constructor guarantees that type.
     */
    public final DisclaimerTarget target;

    public DisclaimerScreen(final CarContext context, final NavigationTarget target) {
        super(context);
        this.target = target;
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        Action clickAction = new Action.Builder()
                .setTitle(getCarContext().getString(R.string.accept))
                .setOnClickListener(
                        ParkedOnlyOnClickListener.create(new ClickAction(this, 3))
                )
                .build();
        return new LongMessageTemplate.Builder(AppUtils.getDisclaimerText(getCarContext()))
                .addAction(clickAction)
                .setHeaderAction(Action.APP_ICON )
                .build();
    }
}
