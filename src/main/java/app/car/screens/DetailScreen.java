/*
 * Shows one place on a pane. The address and distance rows are always present; info, prices,
 * website and accessibility rows are added only when they have content and the host's pane row
 * limit has not been reached. A single navigate action is handled by ClickAction code 0. The
 * screen observes its own lifecycle only to log a select_content analytics event on each resume.
 * The pane is rebuilt from the fixed place whenever the host asks for a template.
 */
package app.car.screens;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.constraints.ConstraintManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.Distance;
import androidx.car.app.model.DistanceSpan;
import androidx.car.app.model.Pane;
import androidx.car.app.model.PaneTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import de.alratia.fuellocator.R;

import app.place.Poi;
import app.format.FormatUtils;
import app.config.FeatureFlags;
import app.accessibility.IntEnum;
import app.firebase.FirebaseManager;

@SuppressWarnings("all")
public final class DetailScreen extends Screen implements DefaultLifecycleObserver {
    /**
     * The place supplies every row, the pane title and the coordinates used by the navigate
     * action.
     */
    public final Poi place;

    public DetailScreen(CarContext carContext, Poi place) {
        super(carContext);
        getLifecycle().addObserver(this);
        this.place = place;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        Pane.Builder paneBuilder = new Pane.Builder();
        // Type 4 is the pane content limit; optional rows are checked against this value.
        int rowLimit = getCarContext().getCarService(ConstraintManager.class)
                .getContentLimit(4);
        // Counts the rows already added; the address and distance rows are counted without a limit
        // check.
        int rowCount = 0;

        Row.Builder addressRow = new Row.Builder()
                .setTitle(getCarContext().getString(R.string.address));
        addressRow.addText(place.fix.address.toString());
        paneBuilder.addRow(addressRow.build());
        rowCount++;

        // DistanceSpan needs text to cover, so the span covers the single space from index 0 to 1.
        // The score is divided by 1000 and shown as kilometres: a score of 2350 becomes 2.35,
        // displayed with one decimal.
        SpannableString distanceText = new SpannableString(" ");
        distanceText.setSpan
                (
                        DistanceSpan.create(Distance.create(place.score / 1000.0, Distance.UNIT_KILOMETERS_P1)),
                        0, 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                );
        Row distRow = new Row.Builder()
                .setTitle(getCarContext().getString(R.string.distance))
                .addText(distanceText)
                .build();
        paneBuilder.addRow(distRow);
        rowCount++;

        // An empty details string skips this row, as does reaching the row limit.
        if (!place.details.isEmpty() && rowCount < rowLimit) {
            Row detailRow = new Row.Builder()
                    .setTitle(getCarContext().getString(R.string.info))
                    .addText(place.details)
                    .build();
            paneBuilder.addRow(detailRow);
            rowCount++;
        }
        if (!place.extras.isEmpty() && rowCount < rowLimit) {
            Row detailRow = new Row.Builder()
                    .setTitle(getCarContext().getString(R.string.prices))
                    .addText(FormatUtils.formatPrices(place.extras, 1))
                    .build();
            paneBuilder.addRow(detailRow);
            rowCount++;
        }
        // The website row also requires the showWebsite feature flag.
        if (FeatureFlags.getInstance().showWebsite && !place.website.isEmpty() && rowCount < rowLimit) {
            Row detailRow = new Row.Builder()
                    .setTitle(getCarContext().getString(R.string.website))
                    .addText(place.website)
                    .build();
            paneBuilder.addRow(detailRow);
            rowCount++;
        }
        // The accessibility row is skipped when sourceType is 1. Otherwise, the value
        // IntEnum.ordinal returns selects the text: 1, 2 and 3 give yes, limited and no, and any
        // other value gives unknown.
        if (FeatureFlags.getInstance().showAccessibility &&
                place.sourceType != 1 && rowCount < rowLimit) {
            Row.Builder builder = new Row.Builder()
                    .setTitle(getCarContext().getString(R.string.accessibility));
            Context carContext = getCarContext();
            switch (IntEnum.ordinal(place.sourceType)) {
                case 1:
                    builder.addText(carContext.getString(R.string.accessibility_yes));
                    break;
                case 2:
                    builder.addText(carContext.getString(R.string.accessibility_limited));
                    break;
                case 3:
                    builder.addText(carContext.getString(R.string.accessibility_no));
                    break;
                default:
                    builder.addText(carContext.getString(R.string.accessibility_unknown));
                    break;
            }


            paneBuilder.addRow(builder.build());
        }
        // The navigate action is added whatever the row count, because actions are not rows.
        Action navigateAction = new Action.Builder()
                .setTitle(getCarContext().getString(R.string.navigate_here))
                .setOnClickListener(new ClickAction(this, 0))
                .build();
        paneBuilder.addAction(navigateAction);

        // The place key is used as the title, and the BACK header action returns to the screen
        // below.
        return new PaneTemplate.Builder(paneBuilder.build())
                .setTitle(place.key)
                .setHeaderAction(Action.BACK)
                .build();
    }

    @Override
    public void onPause(LifecycleOwner owner) {
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        // If the singleton has not been initialised, every resume of this screen throws
        // IllegalArgumentException before the event is logged.
        FirebaseManager manager = FirebaseManager.instance;
        if (manager == null) {
            throw new IllegalArgumentException("FirebaseManager.initInstance() must be called before FirebaseManager.getInstance()");
        }
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "AppDetailsScreen");
        manager.analytics.logEvent("select_content", bundle);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
    }

    @Override
    public void onStop(LifecycleOwner owner) {
    }
}
