/*
 * Holds the state behind two location views, the user's own position and a searched position, and
 * tells registered listeners when either changes. New fixes come in through setUserLocation or
 * setSearchLocation, which may start an address lookup answered through onAddressFound, and a
 * PoiSearchVariantTask through startLookup. selectionState decides which view the getSelected
 * methods read and which fix pushLocation forwards to the map listener set by activate.
 * Accelerometer and magnetometer readings are combined into an azimuth sent to every listener.
 */
package app.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Geocoder;
import android.location.Location;

import app.geocode.AddressLookupCallback;
import app.geocode.AddressLookupTask;
import app.place.Address;
import app.place.LocationFix;
import app.place.LocationOrigin;
import app.place.PositionSource;
import app.place.ResultStatus;
import app.state.ViewState;

import com.google.android.gms.maps.LocationSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public final class LocationDataModel
implements SensorEventListener, AddressLookupCallback, LocationSource {

    /**
     * getInstance throws IllegalArgumentException while this is still null.
     */
    public static LocationDataModel instance;

    /**
     * source picks the shown view; index grows by one on each setSelection call.
     */
    public final PositionSource selectionState;
    public boolean searchLocationPending;
    /**
     * One task is kept per origin, and startLookup decides whether a new request replaces it.
     */
    public PoiSearchTask searchLocationTask;
    public boolean userLocationPending;
    public PoiSearchTask userLocationTask;
    public final Context context;
    /**
     * Latest accelerometer and magnetometer readings; orientation is computed only once both are
     * set.
     */
    public float[] geomagnetic;
    public float[] gravity;
    /**
     * Map listener given by activate; it is null before activate and after deactivate, and pushes
     * are then skipped.
     */
    public LocationSource.OnLocationChangedListener locationService;
    public final float[] orientationAngles = new float[3];
    public final SensorManager sensorManager;
    public final ViewState searchLocationModel;
    /**
     * DataModelListener objects called on data and orientation changes, in the order they were
     * added.
     */
    public final ArrayList listeners;
    public final ViewState userLocationModel;
    /**
     * Scratch matrices reused on every sensor event.
     */
    public final float[] inclinationMatrix = new float[9];
    public final float[] rotationMatrix = new float[9];
    public final HashMap entries;
    /**
     * Android's geocoder, one for the app: every AddressLookupTask asks it.
     */
    public final Geocoder geocoder;

    /**
     * The user view starts out selected with index 0, and no task or map listener exists yet.
     */
    public LocationDataModel(Context ctx) {
        context = ctx;
        sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        userLocationModel = new ViewState(LocationOrigin.eUserLocation);
        searchLocationModel = new ViewState(LocationOrigin.eSearchLocation);
        userLocationPending = false;
        searchLocationPending = false;
        userLocationTask = null;
        searchLocationTask = null;
        locationService = null;
        listeners = new ArrayList();
        selectionState = new PositionSource(0, LocationOrigin.eUserLocation);
        entries = new HashMap();
        geocoder = new Geocoder(ctx, Locale.getDefault());
    }

    public static LocationDataModel getInstance() {
       if( null == instance) {
          throw new IllegalArgumentException("DataModel.initInstance() must be called before DataModel.getInstance()");
       }
       return instance;
    }

    /**
     * For the user origin a held task is left running and no new one starts. For any other origin
     * the held task is cancelled and replaced, so only the latest search location is looked up.
     */
    public final void startLookup(final LocationOrigin origin)
    {
        if(origin == LocationOrigin.eUserLocation) {
            if(userLocationTask == null) {
                userLocationTask = new PoiSearchVariantTask(this, context, 1);
                userLocationTask.execute(new Void[0]);
            }
        } else
        {
            if(searchLocationTask != null) {
                searchLocationTask.cancel(true);
            }
            searchLocationTask = new PoiSearchVariantTask(this, context, 0);
            searchLocationTask.execute(new Void[0]);
        }
    }

    public void pushLocation(LocationOrigin origin, LocationFix location)
    {
        // Forwards only a non-null fix of the selected origin while a map listener exists; for
        // example, a user fix arriving while the search view is selected is dropped.
        if(locationService != null && selectionState.source == origin && location != null) {
            Location position = location.location;
            locationService.onLocationChanged(position);
        }
    }

    /**
     * The map's location layer gets the selected fix at once and every fix pushed after.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The listener is stored first so that the immediate push below is not skipped.
        locationService = listener;
        pushLocation(selectionState.source, getSelectedLocation());
    }

    @Override
    public void deactivate() {
        // Later pushes are ignored until activate is called again.
        locationService = null;
    }

    /**
     * The address found for a fix completes it; the listeners then refresh what they show (2 keeps
     * the list rows).
     */
    @Override
    public void onAddressFound(LocationFix fix, Address address) {
        // The address is written onto the fix object itself, so whichever view holds this fix sees
        // it.
        fix.address = address;
        notifyListeners(2);
    }

    public void notifyListeners(int refreshMode)
    {
        for(final Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
            ((DataModelListener)iterator.next()).onDataChanged(refreshMode);
        }
    }

    /**
     * Restarts the search for each view that has a fix; the user search only starts if no user
     * task is held.
     */
    public void refreshLocations() {
        LocationFix userLocation = (LocationFix) userLocationModel.selectedLocation;
        if (userLocation != null)
            startLookup(LocationOrigin.eUserLocation);
        LocationFix searchLocation = (LocationFix) searchLocationModel.selectedLocation;
        if (searchLocation != null)
            startLookup(LocationOrigin.eSearchLocation);
    }

    public LocationFix getSelectedLocation()
    {
        // Null while the selected view has no fix yet.
        return (LocationFix)getSelectedState().selectedLocation;
    }

    public ViewState getSelectedState() {
        // Any origin other than the user's maps to the search view.
        if (selectionState.source == LocationOrigin.eUserLocation) {
            return userLocationModel;
        } else {
            return searchLocationModel;
        }
    }

    public ArrayList getSelectedItems()
    {
        // The items of the selected view must be an ArrayList for this cast.
        return (ArrayList)getSelectedState().items;
    }

    public boolean hasSelectedLocation()
    {
        return getSelectedLocation() != null;
    }

    public boolean hasSelectedItems()
    {
        // The fix is checked first, so with no fix the result is false without reading items.
        return getSelectedLocation() != null && !getSelectedItems().isEmpty();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Each sensor type updates only its own copy; cloning keeps the values beyond this event,
        // since Android may reuse the event's array.
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            gravity = event.values.clone();
        if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            geomagnetic = event.values.clone();
        if(gravity != null && geomagnetic != null)
        {
            // getRotationMatrix returns false when the readings give no usable matrix, for example
            // in free fall, and then no listener is told.
            boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic);
            if(success)
            {
                SensorManager.getOrientation(rotationMatrix, orientationAngles);
                // Element 0 of getOrientation's output is the azimuth in radians, passed to
                // listeners unchanged.
                float azimuth = orientationAngles[0];
                for(final Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
                    ((DataModelListener)iterator.next()).onOrientationChanged(azimuth);
                }
            }
        }
    }

    public void setSearchLocation(LocationFix location, boolean refreshAddress)
    {
        // The lookup is started before the state change below, and its result comes back through
        // onAddressFound.
        if(refreshAddress)
            (new AddressLookupTask(context, location, LocationDataModel.this)).execute(new Void[0]);
        searchLocationModel.selectedLocation = location;
        ((ArrayList) searchLocationModel.items).clear();
        // Old items and both statuses are cleared so that the new location starts from eUnknown.
        searchLocationModel.previousStatus = ResultStatus.eUnknown;
        searchLocationModel.status = ResultStatus.eUnknown;
        LocationOrigin origin = LocationOrigin.eSearchLocation;
        // Selection moves to the search view first, so setSelection pushes this fix to the map and
        // sends mode 1 before the search starts.
        setSelection(origin);
        startLookup(origin);
    }

    public void setUserLocation(LocationFix location)
    {
        // A fix that is not isBetterThan the current one is ignored: no lookup, push or
        // notification.
        if (location.isBetterThan((LocationFix) userLocationModel.selectedLocation)) {

            // a nearby fix keeps a copy of the previous address
            if (userLocationModel.selectedLocation != null && location.location.distanceTo(((LocationFix) userLocationModel.selectedLocation).location) < 100f) {
                // Within 100 m of the previous fix, for example 40 m, its name, subtitle, street,
                // city and country are copied into a new Address marked selected. At 150 m the fix
                // keeps the address it came with. Either way the lookup below later replaces it.
                Address oldAddress = ((LocationFix) userLocationModel.selectedLocation).address;
                Address newAddress = new Address(0);
                newAddress.name = oldAddress.name;
                newAddress.subtitle = oldAddress.subtitle;
                newAddress.street = oldAddress.street;
                newAddress.city = oldAddress.city;
                newAddress.country = oldAddress.country;
                location.address = newAddress;
                newAddress.selected = true;
            }

            // This must be read before the assignment below; a full refresh (1) is sent only when
            // the first user fix appears.
            boolean becameAvailable = userLocationModel.selectedLocation == null;
            userLocationModel.selectedLocation = location;
            (new AddressLookupTask(context, location, LocationDataModel.this)).execute(new Void[0]);
            if (becameAvailable)
                notifyListeners(1);
            LocationOrigin origin = LocationOrigin.eUserLocation;
            // The fix reaches the map only if the user view is selected.
            pushLocation(origin, location);
            // A search starts here only when no user task is held.
            startLookup(origin);
        }
    }

    public void setSelection(LocationOrigin origin)
    {
        selectionState.source = origin;
        // The index changes on every call, even when origin is the same as before.
        selectionState.index++;
        pushLocation(origin, getSelectedLocation());
        // Mode 1, since the shown fix and items may now come from the other view.
        notifyListeners(1);
    }
}
