/*
 * Tests of the settings screen opened from the main screen's drawer, against a local Overpass
 * server. setUp resets process state first, and tearDown clears test purchases and the consent
 * flag, so neither reaches the next test. openSettings mirrors navigation: the main activity is
 * paused while the settings activity is built from the intent it fired, and closeSettings destroys
 * the settings and resumes main, which is when changed settings show in its list and title. choose
 * clicks a list entry and picks a value in its dialog, as a user would.
 */
package de.alratia.osmlocator.base.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import app.config.ConfigManager;
import app.map.ChangelogDialogFragment;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.UserMessagingPlatform;

import de.alratia.fuellocator.R;
import de.alratia.osmlocator.base.activities.AppMainActivity;
import de.alratia.osmlocator.base.activities.SettingsActivity;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubserver.OverpassServer;
import support.TestApp;

/** The settings screen, opened from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    OverpassServer overpass;
    AppMainActivity main;
    ActivityController<SettingsActivity> settingsActivity;

    @Before
    public void setUp() throws Exception {
        TestApp.freshProcess();
        overpass = OverpassServer.start(18231);
    }

    @After
    public void tearDown() {
        overpass.stop();
        BillingClient.clearTestPurchases();
        UserMessagingPlatform.setConsentRequired(false);
    }

    /** Opens the settings from the main screen's drawer; the main screen pauses meanwhile. */
    SettingsFragment openSettings() {
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.menu_drawer_settings, 0);
        // Pauses the main activity through TestApp.main, so the resume in closeSettings gives it
        // the onResume a real return would.
        TestApp.main.pause();
        settingsActivity = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        TestApp.settle();
        // The settings fragment sits in the activity's content view.
        return (SettingsFragment) settingsActivity.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    SettingsFragment startAndOpenSettings(double latitude, double longitude) {
        TestApp.placeDevice(latitude, longitude);
        main = TestApp.startMain();
        return openSettings();
    }

    /** Back on the main screen. */
    void closeSettings() {
        // Torn down in the order back navigation uses, before main resumes.
        settingsActivity.pause().stop().destroy();
        TestApp.main.resume();
        TestApp.settle();
    }

    static Preference entry(SettingsFragment settings, int key) {
        // Keys are string resources, so the resource is turned into its string first; an absent
        // preference gives null.
        return settings.findPreference(settings.getString(key));
    }

    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Clicks the entry and picks the value in its dialog, as a user does. */
    static void choose(SettingsFragment settings, int key, String value) {
        ListPreference preference = (ListPreference) entry(settings, key);
        preference.performClick();
        TestApp.settle();
        // The value's index among the entry values; the dialog lists entries in the same order, so
        // the same index is clicked.
        int index = preference.findIndexOfValue(value);
        ((AlertDialog) shownDialog()).getListView().performItemClick(null, index, index);
        TestApp.settle();
    }

    @Test
    public void licencesOfThisBuildTheVersionAndTheChangelog() {
        SettingsFragment settings = startAndOpenSettings(52.5200, 13.4050);
        PreferenceCategory licences = (PreferenceCategory) entry(settings, R.string.cat_licenses_key);
        // This build lists two licences and no database category.
        assertEquals(2, licences.getPreferenceCount());
        assertEquals("OpenStreetMap", licences.getPreference(0).getTitle().toString());
        assertEquals("Tankerkönig", licences.getPreference(1).getTitle().toString());
        assertNull(entry(settings, R.string.cat_database_key));
        // The version summary names the basic edition while no purchase is made.
        assertEquals("1.0 Basic", entry(settings, R.string.app_version_key).getSummary().toString());

        entry(settings, R.string.changelog_key).performClick();
        TestApp.settle();
        // The changelog opens as a preference dialog fragment, found under the tag the preference
        // library uses.
        ChangelogDialogFragment changelog = (ChangelogDialogFragment) settings.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        assertTrue(changelog.getDialog().isShowing());
        ArrayList<View> lines = new ArrayList<>();
        // Exactly one view in the dialog shows this changelog line.
        changelog.getDialog().getWindow().getDecorView().findViewsWithText(lines, "Fuel prices for stations in Germany", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, lines.size());
    }

    @Test
    public void themeAppliesAtOnce() {
        SettingsFragment settings = startAndOpenSettings(52.5200, 13.4050);
        choose(settings, R.string.theme_key, "dark");
        // The value "dark" sets the night mode to yes.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The running settings activity already has a night configuration, without being started
        // again.
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                settingsActivity.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void proEntriesDisabledUntilBoughtThenMaxCountCapsBothSearches() {
        // in Hamburg, with 11 stations around the device and around the address searched
        TestApp.placeDevice(53.5530, 10.0067);
        main = TestApp.startMain();
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.menu_drawer_search_at_address, 0);
        // The geocoder answer is set before typing, so the address search resolves to it.
        TestApp.geocoderAnswers("Jungfernstieg", "1", "20095", "Hamburg", "DE", 53.5530, 9.9930);
        ((TextView) main.searchMenuItem.getActionView().findViewById(R.id.searchTextView)).setText("Jungfernstieg, Hamburg");
        main.searchMenuItem.getActionView().findViewById(R.id.goVoiceCombinedButton).performClick();
        TestApp.settle();
        // Eleven rows: no cap applies yet.
        assertEquals(11, TestApp.listRows(main).size());
        SettingsFragment settings = openSettings();
        assertEquals("General (Pro only)", entry(settings, R.string.cat_general_key).getTitle().toString());
        // Each pro entry is disabled, not hidden, while unlock stays visible.
        for (int key : new int[]{R.string.max_count_key, R.string.unit_of_length_key, R.string.show_accuracy_key}) {
            assertFalse(entry(settings, key).isEnabled());
        }
        assertTrue(entry(settings, R.string.unlock_pro_features_key).isVisible());

        BillingClient.addTestPurchase(ConfigManager.PRO_PRODUCT_ID);
        // refresh makes ConfigManager read the purchases again, which shows the thanks dialog and
        // enables the pro entries.
        ConfigManager.getInstance().refresh();
        TestApp.settle();
        assertEquals(settings.getString(R.string.thanks), shadowOf(shownDialog()).getTitle().toString());
        assertEquals("General", entry(settings, R.string.cat_general_key).getTitle().toString());
        assertTrue(entry(settings, R.string.max_count_key).isEnabled());
        assertFalse(entry(settings, R.string.unlock_pro_features_key).isVisible());

        // the searches run at once, before the setting would be stored after the change
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        choose(settings, R.string.max_count_key, "10");
        closeSettings();
        // Resuming main reruns the address search, now capped at 10 of the 11.
        assertEquals(10, TestApp.listRows(main).size());
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.menu_drawer_search_near_location, 0);
        TestApp.settle();
        // The nearby search is capped in the same way.
        assertEquals(10, TestApp.listRows(main).size());
    }

    @Test
    public void unitsAndAccuracyChangeTheListAndTheTitle() {
        // a user who bought pro earlier
        BillingClient.addTestPurchase(ConfigManager.PRO_PRODUCT_ID);
        ConfigManager.getInstance().refresh();
        SettingsFragment settings = startAndOpenSettings(52.5200, 13.4050);
        assertEquals("Nearby", main.getSupportActionBar().getTitle().toString());
        assertTrue(TestApp.listRows(main).get(0).endsWith("[0.8 mi]"));
        // 0.8 mi times 1.609 is about 1.29 km, shown to one decimal as 1.3.
        choose(settings, R.string.unit_of_length_key, "kilometers");
        // Clicking the entry turns the accuracy on.
        entry(settings, R.string.show_accuracy_key).performClick();
        closeSettings();
        // The title gains the accuracy in metres in parentheses.
        assertEquals("Nearby (10m)", main.getSupportActionBar().getTitle().toString());
        assertTrue(TestApp.listRows(main).get(0).endsWith("[1.3 km]"));
    }

    @Test
    public void unlockProOffersThePurchaseAndConsentReopensTheForm() {
        // With consent required, the consent entry opens the consent form.
        UserMessagingPlatform.setConsentRequired(true);
        SettingsFragment settings = startAndOpenSettings(52.5200, 13.4050);
        entry(settings, R.string.unlock_pro_features_key).performClick();
        android.app.AlertDialog purchase = (android.app.AlertDialog) shownDialog();
        assertEquals(settings.getString(R.string.unlock_pro), shadowOf(purchase).getTitle().toString());
        // Accepting the offer starts a purchase, which ends in the unavailable toast.
        purchase.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        assertEquals(settings.getString(R.string.purchase_unavailable), ShadowToast.getTextOfLatestToast());

        entry(settings, R.string.consent_key).performClick();
        TestApp.settle();
        // Reopening consent shows the form under its own title.
        assertEquals("Your privacy", shadowOf((android.app.AlertDialog) shownDialog()).getTitle().toString());
    }
}
