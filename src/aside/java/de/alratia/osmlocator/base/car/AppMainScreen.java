/*
 * Builds the main car screen: a place-list map whose rows and markers come from the shared
 * MapState singleton, with a refresh action in the action strip. On resume the screen subscribes
 * to MapState, logs an analytics select_content event and starts a location request; on pause it
 * unsubscribes. The MapState callbacks are empty, so within this class the template is rebuilt
 * only through the invalidate call at the start of startLocationUpdates.
 */
package de.alratia.osmlocator.base.car;

import android.os.Bundle;
import android.os.WorkSource;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.constraints.ConstraintManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.CarLocation;
import androidx.car.app.model.Distance;
import androidx.car.app.model.DistanceSpan;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Metadata;
import androidx.car.app.model.Place;
import androidx.car.app.model.PlaceListMapTemplate;
import androidx.car.app.model.PlaceMarker;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import c5.a_2;

import ca.MapState;
import ca.MapStateListener;

import com.google.android.gms.internal.ads.m81;
import com.google.android.gms.internal.measurement.e1_2;
import com.google.android.gms.internal.measurement.r1_2;

import de.alratia.fuellocator.R;

import fa.Address;
import fa.LocationMode;
import fa.MapStateInfo;
import fa.Place2;

import java.util.ArrayList;

import k5.l_2;
import k5.m_2;
import k5.r_2;
import k5.x_2;

import l4.b_2;
import l4.g_2;

import m4.q_2;

import n0.j_2;

import p9.ClickHandler;
import p9.RowClickHandler;

import v9.FirebaseManager;

public class AppMainScreen extends Screen implements DefaultLifecycleObserver, MapStateListener {
  public AppMainScreen(CarContext carContext) {
    super(carContext);

    getLifecycle().a(this);
  }

  @Override
  public final void onCreate(LifecycleOwner owner) {
  }

  @Override
  public final void onStart(LifecycleOwner owner) {
  }

  @Override
  public final void onResume(LifecycleOwner owner) {
    // Added on each resume and removed on each pause, so this screen is a listener only while
    // resumed.
    MapState.getInstance().listeners.add(this);
    FirebaseManager manager = FirebaseManager.instance;
    // This throw comes after the listener was added, and location updates are then not started.
    if (manager == null) {
      throw new IllegalArgumentException("FirebaseManager.initInstance() must be called before FirebaseManager.getInstance()");
    }
    Bundle bundle = new Bundle();
    bundle.putString("content_type", "AppMainScreen");
    e1_2 measurement = manager.analytics.a;
    measurement.f(new r1_2(measurement, null, "select_content", bundle, false));

    startLocationUpdates();
  }

  @Override
  public final void onPause(LifecycleOwner owner) {
    MapState.getInstance().listeners.remove(this);
  }

  @Override
  public final void onStop(LifecycleOwner owner) {
  }

  @Override
  public final void onDestroy(LifecycleOwner owner) {
  }

  @Override
  public final void onZoomLevelChanged(float zoomLevel) {
  }

  @Override
  public final void onStateChanged(MapStateInfo mapState) {
  }

  @Override
  public final void onLocationModeChanged(LocationMode mode) {
  }

  @Override
  public final Template onGetTemplate() {
    PlaceListMapTemplate.Builder templateBuilder = new PlaceListMapTemplate.Builder()
      .setHeaderAction(Action.APP_ICON);

    ActionStrip.Builder actionStripBuilder = new ActionStrip.Builder();

    actionStripBuilder.addAction(new Action.Builder()
      .setOnClickListener(new ClickHandler(this, 1))
      .setIcon(new CarIcon.Builder(IconCompat.createWithResource(getCarContext().getResources(), getCarContext().getPackageName(), R.drawable.ic_fab_refresh)).build())
      .build());
    templateBuilder.setActionStrip(actionStripBuilder.build());
    // The title and the current-location display both follow the location mode. Only eUserLocation
    // shows the nearby title and the device position; any other mode shows the at-address title.
    templateBuilder.setTitle(MapState.getInstance().state.mode == LocationMode.eUserLocation
      ? getCarContext().getString(R.string.nearby)
      : getCarContext().getString(R.string.at_address));

    templateBuilder.setCurrentLocationEnabled(MapState.getInstance().state.mode == LocationMode.eUserLocation);

    // The map is anchored only when MapState has a location; otherwise no anchor is set.
    if (MapState.getInstance().hasLocation()) {
      CarLocation carLocation = CarLocation.create(MapState.getInstance().getLocation().latLng);
      templateBuilder.setAnchor(
        new Place.Builder(carLocation).build()
      );
    }

    if (MapState.getInstance().hasPlaces()) {
      ConstraintManager cm = getCarContext().getCarService(ConstraintManager.class);
      // The loop shows at most this many places, in MapState's order. With 10 places and a limit
      // of 6, only the first six appear.
      int contentLimit = cm.getContentLimit(2);

      ItemList.Builder itemListBuilder = new ItemList.Builder();

      ArrayList places = MapState.getInstance().getPlaces();
      for (int i = 0; i < Math.min(places.size(), contentLimit); i++) {
        Place2 place = (Place2) places.get(i);
        String prefix = "  · ";
        Address address = place.location.address;
        String street = address.getStreet();
        String city = address.getCity();
        // A comma follows the street only when it is non-empty. Street Main St and city Berlin
        // give "  · Main St, Berlin"; an empty street gives "  · Berlin".
        String rowString = prefix + street + (street.length() > 0 ? ", " : "") + city;

        SpannableString spannableString = new SpannableString(rowString);
        // The span covers only the first character, a space of the prefix, and the host shows the
        // distance there. As on the detail screen, the distance is divided by 1000, so 1200
        // becomes 1.2.
        spannableString.setSpan(
          DistanceSpan.create(Distance.create(place.distance / 1000.0, 3)),
          0,
          1,
          Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        Row.Builder rowBuilder = new Row.Builder()
          .setOnClickListener(new RowClickHandler(this, place))
          .setTitle(place.name)
          .addText(spannableString);

        Place.Builder builder = new Place.Builder(CarLocation.create(place.location.latLng));

        // The row's metadata carries the place's coordinates and a default marker, which links the
        // row to a marker on the map.
        Metadata metadata = new Metadata.Builder()
          .setPlace(builder.setMarker(new PlaceMarker.Builder().build()).build())
          .build();

        rowBuilder.setMetadata(metadata);

        itemListBuilder.addItem(rowBuilder.build());
      }

      templateBuilder.setItemList(itemListBuilder.build());
    } else {
      // With no places yet, the template shows the loading state and gets no item list.
      templateBuilder.setLoading(true);
    }

    return templateBuilder.build();
  }

  public final void startLocationUpdates() {
    // Called first so the host requests a new template, which shows the loading state while
    // MapState has no places.
    invalidate();

    CarContext carContext = getCarContext();
    int locationServicesInit = c5.f_2.a;
    g_2 fusedLocationProviderClient = new z4.e_2(carContext, null, z4.e_2.k, b_2.a, l4.f_2.c);

    r_2 cts = new r_2();

    m81.J(100);
    a_2 locationRequest = new a_2(60000L, 0, 100, Long.MAX_VALUE, false, 0, null, new WorkSource(null), null);
    // The token was created just above; this check requires that it is not already cancelled
    // before the request is built.
    s4.a_2.a("cancellationToken may not be already canceled", !cts.a.i());
    q_2 callBuilder = new q_2();
    callBuilder.e = new z3.q_2(locationRequest, cts, 15, 0);
    callBuilder.d = 2415;
    x_2 locationResultTask = fusedLocationProviderClient.e(0, callBuilder.a());

    // The request task feeds a continuation into resultSource, which is bound to the same token.
    // The listener is attached to resultSource's task, not to the request task, and both run on
    // the same executor.
    l_2 resultSource = new l_2(cts);
    z4.g_2 continuation = new z4.g_2(resultSource, 1);
    j_2 executor = m_2.a;
    locationResultTask.e(executor, continuation);
    a7.b_2 resultListener = new a7.b_2(1);
    x_2 resultTask = resultSource.a;
    resultTask.d(executor, resultListener);
  }
}
