/*
 * Builds the car detail pane for one place, titled with the place's name and offering a back
 * header action and one navigate action. The place is fixed at construction. The screen registers
 * itself as its own lifecycle observer, so each resume logs an analytics select_content event
 * tagged AppDetailsScreen. onGetTemplate always adds the address and distance rows, then adds
 * optional rows in a fixed order while a host-supplied limit allows.
 */
package de.alratia.osmlocator.base.car;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;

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

import com.google.android.gms.internal.measurement.e1_2;
import com.google.android.gms.internal.measurement.r1_2;

import de.alratia.fuellocator.R;

import fa.Place2;

import h9.PriceFormatter;

import p9.ClickHandler;

import r9.Settings;

import v9.FirebaseManager;

import x.Accessibility;

public class AppDetailsScreen extends Screen implements DefaultLifecycleObserver {
  /**
   * Set once in the constructor; the pane title and every row read from it.
   */
  public final Place2 place;

  public AppDetailsScreen(CarContext carContext, Place2 place) {
    super(carContext);

    // Registering makes onResume run on every resume of this screen; the other observer callbacks
    // do nothing.
    getLifecycle().a(this);

    this.place = place;
  }

  @Override
  public final void onCreate(LifecycleOwner owner) {
  }

  @Override
  public final void onStart(LifecycleOwner owner) {
  }

  @Override
  public final void onResume(LifecycleOwner owner) {
    FirebaseManager manager = FirebaseManager.instance;
    // If analytics was not set up first, resuming this screen throws instead of skipping the
    // event.
    if (manager == null) {
      throw new IllegalArgumentException("FirebaseManager.initInstance() must be called before FirebaseManager.getInstance()");
    }
    Bundle bundle = new Bundle();
    bundle.putString("content_type", "AppDetailsScreen");
    e1_2 measurement = manager.analytics.a;
    measurement.f(new r1_2(measurement, null, "select_content", bundle, false));
  }

  @Override
  public final void onPause(LifecycleOwner owner) {
  }

  @Override
  public final void onStop(LifecycleOwner owner) {
  }

  @Override
  public final void onDestroy(LifecycleOwner owner) {
  }

  @Override
  public final Template onGetTemplate() {
    Pane.Builder paneBuilder = new Pane.Builder();

    ConstraintManager constraintManager = getCarContext().getCarService(ConstraintManager.class);
    // This is the host's upper bound on rows. Only the optional rows check rowCount against it;
    // the first two rows are always added.
    int maxContentLimit = constraintManager.getContentLimit(4);
    int rowCount = 0;

    // Row 1
    Row.Builder rowBuilder = new Row.Builder()
      .setTitle(getCarContext().getString(R.string.address))
      .addText(place.location.address.toString());
    paneBuilder.addRow(rowBuilder.build());
    rowCount++;

    // Row 2
    SpannableString spannableString = new SpannableString(" ");
    // The one-space string only carries the span, which covers its whole length so the host shows
    // the distance in its place. place.distance is divided by 1000, so 2500 becomes 2.5.
    spannableString.setSpan(
      DistanceSpan.create(Distance.create(place.distance / 1000.0, 3)),
      0,
      spannableString.length(),
      Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    paneBuilder.addRow(new Row.Builder()
      .setTitle(getCarContext().getString(R.string.distance))
      .addText(spannableString)
      .build());
    rowCount++;

    // Row 3
    if (!place.info.isEmpty() && rowCount < maxContentLimit) {
      // With a limit of 3, info takes the third slot (rowCount 2 < 3), and then prices and opening
      // hours are skipped because 3 < 3 fails.
      rowBuilder = new Row.Builder()
        .setTitle(getCarContext().getString(R.string.info))
        .addText(place.info);
      paneBuilder.addRow(rowBuilder.build());
      rowCount++;
    }

    // Row 4
    if (!place.prices.isEmpty() && rowCount < maxContentLimit) {
      rowBuilder = new Row.Builder()
        .setTitle(getCarContext().getString(R.string.prices))
        .addText(PriceFormatter.format(place.prices, 1));
      paneBuilder.addRow(rowBuilder.build());
      rowCount++;
    }

    // Row 5
    if (Settings.getInstance().showOpeningHours && !place.openingHours.isEmpty() && rowCount < maxContentLimit) {
      // This row also needs the user setting, so turning the setting off hides the row even when
      // there is data and room.
      rowBuilder = new Row.Builder()
        .setTitle(getCarContext().getString(R.string.opening_hours))
        .addText(place.openingHours);
      paneBuilder.addRow(rowBuilder.build());
      rowCount++;
    }

    // Row 6
    if (Settings.getInstance().showAccessibility && place.accessibility != 1 && rowCount < maxContentLimit) {
      // An accessibility value of 1 skips this row. Otherwise the mapped level chooses the text:
      // levels 1, 2 and 3 pick yes, limited or no, and any other level picks unknown.
      rowBuilder = new Row.Builder()
        .setTitle(getCarContext().getString(R.string.accessibility));
      switch (Accessibility.toLevel(place.accessibility)) {
        case 1:
          rowBuilder.addText(getCarContext().getString(R.string.accessibility_yes));
          break;
        case 2:
          rowBuilder.addText(getCarContext().getString(R.string.accessibility_limited));
          break;
        case 3:
          rowBuilder.addText(getCarContext().getString(R.string.accessibility_no));
          break;
        default:
          rowBuilder.addText(getCarContext().getString(R.string.accessibility_unknown));
          break;
      }
      paneBuilder.addRow(rowBuilder.build());
    }

    // Added whatever rows were included, so navigation is offered even when only address and
    // distance are shown.
    paneBuilder.addAction(new Action.Builder()
      .setTitle(getCarContext().getString(R.string.navigate_here))
      .setOnClickListener(new ClickHandler(this, 0))
      .build());

    PaneTemplate.Builder templateBuilder = new PaneTemplate.Builder(paneBuilder.build());
    templateBuilder.setTitle(place.name).setHeaderAction(Action.BACK);

    return templateBuilder.build();
  }
}
