package listeners;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import app.consent.ConsentManager;

import app.firebase.FirebaseManager;

import geocode.ConsentInitializer;

import app.location.LocationDataModel;

/**
 * Shared implementation of several callbacks; {@code mode} selects the behaviour where a method serves more than one.
 * The program uses 7 (info window clicks on the report map), 10 (max count changed) and 11 (consent
 * updated); the library's modes are in src/aside.
 */
public final class SharedCallbacks implements Preference.OnPreferenceChangeListener, GoogleMap.OnInfoWindowClickListener, ConsentInitializer {
    /**
     * Set once in the constructor and never changed.
     */
    public final int mode;

    public SharedCallbacks(int mode) {
        this.mode = mode;
    }

    @Override
    public void initConsent() {
        FirebaseManager firebaseManager = FirebaseManager.instance;
        // FirebaseManager.instance must be set before this callback runs, otherwise it fails with
        // IllegalArgumentException.
        if (firebaseManager == null) {
            throw new IllegalArgumentException("FirebaseManager.initInstance() must be called before FirebaseManager.getInstance()");
        }
        firebaseManager.setConsent(ConsentManager.getInstance().getConsentInfo());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // the searches read the cap from the stored setting, so it is stored before they run
        ((ListPreference) preference).setValue((String) newValue);
        LocationDataModel.getInstance().refreshLocations();
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }
}
