/*
 * The main list-and-map screen for places. On each resume it registers with the LocationDataModel
 * singleton, logs an analytics event and starts a one-shot high-accuracy location request; on
 * pause it unregisters. Both data-change callbacks and the refresh button (ClickAction code 1)
 * call invalidate, which makes the host call onGetTemplate again. That method reads the current
 * selection from the data model, which sets the title, the current-location flag, the map anchor
 * and the rows. A loading state is shown until items exist.
 */
package app.car.screens;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.annotation.NonNull;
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

import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;

import de.alratia.fuellocator.R;

import java.util.List;

import app.location.DataModelListener;
import app.location.LocationDataModel;
import app.place.LocationOrigin;
import app.place.Poi;
import app.place.ServiceState;
import app.format.FormatUtils;
import app.firebase.FirebaseManager;

@SuppressWarnings("all")
public final class MainScreen extends Screen implements DefaultLifecycleObserver, DataModelListener {

    public MainScreen(CarContext carContext) {
        super(carContext);
        getLifecycle().addObserver(this);
    }

    /**
     * invalidate asks the host to rebuild the template at once, before the location request
     * completes. A new CancellationTokenSource is created on each call to supply the token that
     * getCurrentLocation requires. A successful result goes to the LastLocationListener.
     */
    public void requestLocationUpdates() {
        this.invalidate();

        CurrentLocationRequest locationRequest =
                new CurrentLocationRequest.Builder()
                        .setPriority(Priority.PRIORITY_HIGH_ACCURACY).build();
        CancellationTokenSource cts = new CancellationTokenSource();

        LocationServices.getFusedLocationProviderClient(getCarContext())
                .getCurrentLocation(locationRequest, cts.getToken())
                .addOnSuccessListener(new listeners.LastLocationListener(0));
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
        PlaceListMapTemplate.Builder builder = new PlaceListMapTemplate.Builder()
                .setHeaderAction(Action.APP_ICON);

        // The action strip holds one refresh icon button; its click runs ClickAction code 1, which
        // calls requestLocationUpdates.
        ActionStrip actionStrip = new ActionStrip.Builder()
                .addAction(new Action.Builder()
                                .setOnClickListener(new ClickAction(this, 1))
                                .setIcon(new CarIcon.Builder(IconCompat.createWithResource(
                                                getCarContext().getResources(),
                                                getCarContext().getPackageName(),
                                                R.drawable.ic_fab_refresh))
                                        .build())
                                .build()
                )
                .build();
        builder.setActionStrip(actionStrip);
        // The title and the current-location marker depend on the same check: a user-location
        // source gives "nearby" with the marker, and any other source gives the address title
        // without it.
        builder.setTitle(getCarContext().getString(
                        LocationDataModel.getInstance().selectionState.source == LocationOrigin.eUserLocation
                                ? R.string.nearby : R.string.at_address)
                )
                .setCurrentLocationEnabled
                        (LocationDataModel.getInstance().selectionState.source == LocationOrigin.eUserLocation);
        // The map is anchored only when a location is selected; otherwise no anchor is set.
        if (LocationDataModel.getInstance().hasSelectedLocation()) {
            CarLocation carLocation = CarLocation.create(LocationDataModel.getInstance()
                    .getSelectedLocation().location);
            Place anchor = new Place.Builder(carLocation).build();
            builder.setAnchor(anchor);
        }
        if (LocationDataModel.getInstance().hasSelectedItems()) {
            // Type 2 is the place-list content limit, so at most that many rows are built; for
            // example, 12 places with a limit of 6 show only the first 6.
            int rowLimit = getCarContext().getCarService(ConstraintManager.class)
                    .getContentLimit(2);
            ItemList.Builder listBuilder = new ItemList.Builder();
            List<Poi> placeList = LocationDataModel.getInstance().getSelectedItems();
            for (int i = 0; i < Math.min(placeList.size(), rowLimit); i++) {
                Poi item = placeList.get(i);
                String title = item.key;
                // The text begins with a space, which the distance span replaces. The comma
                // separator is added only when the name line is not empty.
                String text =
                        "  · " + FormatUtils.formatName(item.fix.address.getNameLine()) +
                                (item.fix.address.getNameLine().length() > 0 ? ", " : "") +
                                item.fix.address.getStreetCity();

                // In der Inhaltszeile das Distanz-Symbol platzieren
                SpannableString rowText = new SpannableString(text);
                // Covers index 0 to 1 with the distance, so the leading space shows as, for
                // example, 2.4 km for a score of 2350.
                rowText.setSpan
                (
                        DistanceSpan.create(Distance.create(item.score / 1000.0, Distance.UNIT_KILOMETERS_P1)),
                        0, 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                );
                // Each row gets its own PlaceClickListener bound to its item, so tapping a row
                // opens that place's detail screen.
                Row.Builder rowBuilder = new Row.Builder()
                        .setOnClickListener(new PlaceClickListener(this, item))
                        .setTitle(title)
                        .addText(rowText);
                Metadata.Builder metadataBuilder = new Metadata.Builder();
                // The row's metadata carries a Place with a default marker at the item's location,
                // so the host can draw the item on the map.
                Place place = new Place.Builder(CarLocation.create(item.fix.location))
                        .setMarker(new PlaceMarker.Builder().build())
                        .build();
                metadataBuilder.setPlace(place);
                rowBuilder.setMetadata(metadataBuilder.build());
                listBuilder.addItem(rowBuilder.build());
            }
            builder.setItemList(listBuilder.build());
        } else {
            // With no items to show, the template is built in the loading state in place of a
            // list.
            builder.setLoading(true);
        }
        return builder.build();
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        // Paired with the add in onResume, so data-model changes stop invalidating this screen
        // while it is paused.
        LocationDataModel.getInstance().listeners.remove(this);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        // Registering before the location request means a data change caused by the new fix
        // reaches this screen.
        LocationDataModel.getInstance().listeners.add(this);
        FirebaseManager manager = FirebaseManager.instance;
        if (manager == null) {
            throw new IllegalArgumentException("FirebaseManager.initInstance() must be called before FirebaseManager.getInstance()");
        }
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "AppMainScreen");
        manager.analytics.logEvent("select_content", bundle);
        // Each resume starts a new location request, not only the first one.
        requestLocationUpdates();
    }

    @Override
    public void onStart(LifecycleOwner owner) {
    }

    @Override
    public void onStop(LifecycleOwner owner) {
    }

    /**
     * The places of the selected location changed: the host is asked for a new template.
     */
    @Override
    public void onDataChanged(int mode) {
        invalidate();
    }

    @Override
    public void onDataReceived(ServiceState dataState) {
    }

    @Override
    public void onOrientationChanged(float degrees) {
    }

    @Override
    public void onLocationTypeChanged(LocationOrigin origin) {
    }
}
