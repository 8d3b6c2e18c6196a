/*
 * Runs the main screen: a tabbed view pager, a navigation drawer, a search field in the toolbar,
 * and banner and interstitial ads, all kept in step with the shared LocationDataModel and
 * ConfigManager singletons. onCreate loads the banner and either starts the consent request or
 * calls initConsent at once, and initConsent sets consentFlowDone so updateAdVisibility may
 * request ads. Listener registration is paired: the data model in onResume and onPause, the config
 * manager in onStart and onStop. Their callbacks refresh the title, drawer, search item and ads.
 * An address search runs from geocodeAddress through AddressLookupTask to onAddressFound, and a
 * lookup still pending is restarted after the activity is recreated.
 */
package de.alratia.osmlocator.base.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import de.alratia.fuellocator.R;

import app.location.DataModelListener;
import app.location.LocationDataModel;

import app.tasks.DispatchRunnable;

import app.place.Address;
import app.place.LocationFix;
import app.place.LocationOrigin;
import app.place.Poi;
import app.place.ResultStatus;
import app.place.ServiceState;

import app.util.AppUtils;
import app.maps.MapHelper;
import app.format.FormatUtils;

import app.location2.BaseLocationActivity;
import app.location2.DialogCancelListener;
import app.location2.InterstitialLoadCallback;
import app.location2.PlacesAutocompleteAdapter;
import app.location2.SearchClickListener;
import app.location2.SearchEditorActionListener;
import app.location2.SearchExpandListener;
import app.location2.SearchTextWatcher;
import app.location2.TabPagerAdapter;

import changelog.ChangelogHelper;

import app.config.ConfigManager;
import app.config.DialogResultListener;

import app.consent.ConsentManager;
import consent.ConsentFormErrorListener;
import app.consent.ConsentUpdateListener;

import app.firebase.FirebaseManager;
import app.config.FeatureFlags;

import geocode.ConsentInitializer;
import app.geocode.AddressLookupCallback;
import app.geocode.AddressLookupTask;

import common.CategoryOkListener;
import common.ConsentDialogListener;
import common.MultiChoiceListener;
import common.RemoveAdsListener;

import listeners.DialogButtonListener;
import listeners.DrawerItemListener;
import listeners.ProOfferClickListener;

import java.util.ArrayList;
import java.util.List;

public class AppMainActivity extends BaseLocationActivity implements ConsentInitializer, DataModelListener, DialogResultListener, AddressLookupCallback {

    public InterstitialAd interstitialAd;

    /**
     * The current or last address lookup. onDestroy cancels it while it runs, and
     * onSaveInstanceState saves its address while it has not finished.
     */
    public AddressLookupTask geocodeTask;
    /**
     * Shown by geocodeAddress and dismissed in onAddressFound.
     */
    public ProgressDialog progressDialog;
    public DrawerLayout drawerLayout;
    /**
     * Null until onCreateOptionsMenu runs, which is why every use outside that method checks for
     * null first.
     */
    public MenuItem searchMenuItem;
    public MenuItem progressMenuItem;

    /**
     * Set once ads have been requested, so repeated updateAdVisibility calls from onResume and the
     * listeners do not load ads again. initConsent resets it so each finished consent flow allows
     * one new request.
     */
    public boolean interstitialRequested = false;
    /**
     * Until this is true, updateAdVisibility loads no ads, whatever the purchase state.
     */
    public boolean consentFlowDone = false;

    /**
     * Runs when the consent flow ends, or straight from onCreate when no consent is required.
     */
    @Override
    public final void initConsent() {
        consentFlowDone = true;
        interstitialRequested = false;
        // With consentFlowDone true and interstitialRequested false, this call loads the banner
        // and interstitial if the purchase state is 1.
        updateAdVisibility();
        FirebaseManager firebaseManager = FirebaseManager.instance;
        // FirebaseManager must already be set up at this point; the call fails here rather than
        // passing consent to nothing.
        if (firebaseManager == null) {
            throw new IllegalArgumentException("FirebaseManager.initInstance() must be called before FirebaseManager.getInstance()");
        }
        firebaseManager.setConsent(ConsentManager.getInstance().getConsentInfo());
        // The stored consent strings are checked only in purchase state 1, the state in which
        // updateAdVisibility loads ads.
        if (ConfigManager.getInstance().getPurchaseState() == 1) {
            Context c = ConsentManager.getInstance().context;
            String purposeConsents = PreferenceManager.getDefaultSharedPreferences(c).getString(c.getString(R.string.main_purpose_consent_key), "");
            String vendorConsents = PreferenceManager.getDefaultSharedPreferences(c).getString(c.getString(R.string.vendor_consent_key), "");
            // If both stored strings are empty, no consent data has been written yet and no dialog
            // appears.
            if (!purposeConsents.isEmpty() || !vendorConsents.isEmpty()) {
                // The dialog appears if the purpose string does not start with '1', or if the
                // vendor string is shorter than 755 characters or its character at index 754 is
                // not '1'. For example, a 700-character vendor string always brings up the dialog.
                if (!purposeConsents.startsWith("1") || vendorConsents.length() < 755 || vendorConsents.charAt(754) != '1') {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    // The dialog cannot be dismissed, so the user has to pick either the consent
                    // form or the remove-ads offer.
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setTitle(R.string.missing_consent);
                    dialogBuilder.setIcon(R.drawable.ic_generic_warning);
                    dialogBuilder.setMessage(R.string.missing_consent_for_basic_ads);
                    dialogBuilder.setPositiveButton(R.string.consent_title, new ConsentDialogListener(this, this));
                    dialogBuilder.setNegativeButton(R.string.remove_ads, new RemoveAdsListener(this, 1));
                    dialogBuilder.create().show();
                }
            }
        }
    }

    @Override
    public final void onDataChanged(int refreshMode) {
        updateActionBarTitle();
        NavigationView navigationView = findViewById(R.id.navView);
        // The drawer's checked item follows the source: user location checks "near location", and
        // any other source checks "at address".
        navigationView.setCheckedItem(LocationDataModel.getInstance().selectionState.source == LocationOrigin.eUserLocation ? R.id.menu_drawer_search_near_location : R.id.menu_drawer_search_at_address);
        updateSearchItemVisibility();
        updateDrawerHeader();
        updateAdVisibility();
    }

    @Override
    public final void onDataReceived(ServiceState errorCode) {
        if (progressMenuItem != null)
            progressMenuItem.setVisible(true);
        if (errorCode == ServiceState.eSwitchedServer)
            Snackbar.make(findViewById(R.id.mainCoordLayout), R.string.switching_server, 5000).show();
    }

    @Override
    public final void onDialogResult(int purchaseState) {
        // State 2 brings up the thank-you dialog. The drawer and ad layout are then refreshed in
        // either case, so the pro-info item and the ads match the new state.
        if (purchaseState == 2) {
            MapHelper.showErrorDialog(this, R.string.thanks, R.string.thank_you_for_purchasing_pro);
        }
        updateDrawerHeader();
        updateAdVisibility();
    }

    @Override
    public final void onOrientationChanged(float newAzimuthDegrees) {
    }

    @Override
    public final void onLocationTypeChanged(LocationOrigin origin) {
        if (progressMenuItem != null)
            progressMenuItem.setVisible(false);
        if (LocationDataModel.getInstance().selectionState.source == origin) {
            // The initial hint is shown only once. The preference defaults to true and is set to
            // false right after the snackbar is shown.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.show_initial_hint_key), true)) {
                Snackbar.make(findViewById(R.id.mainCoordLayout), R.string.initial_hint, Snackbar.LENGTH_LONG).show();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putBoolean(getString(R.string.show_initial_hint_key), false);
                editor.apply();
            } else if (ConfigManager.getInstance().getPurchaseState() == 1 &&
                    PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.show_pro_version_key), true) &&
                    (System.currentTimeMillis() - PreferenceManager.getDefaultSharedPreferences(this).getLong(getString(R.string.first_start_key), -1L)) > 24 * 60 * 60 * 1000) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.mainCoordLayout), R.string.purchase_pro_version_hint, 5000);
                ProOfferClickListener unlockProListener = new ProOfferClickListener(this, 4);
                // attach the "unlock pro" action to the snackbar
                snackbar.setAction(R.string.unlock_pro, unlockProListener);
                snackbar.show();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putBoolean(getString(R.string.show_pro_version_key), false);
                editor.apply();
            }
            // The no-POI and network-error dialogs appear only when the status differs from the
            // previous one, so the same result reported again does not show the dialog again.
            if (LocationDataModel.getInstance().getSelectedState().status != LocationDataModel.getInstance().getSelectedState().previousStatus) {
                if (LocationDataModel.getInstance().getSelectedState().status == ResultStatus.eNoPOIs) {
                    MapHelper.showErrorDialog(this, R.string.info, R.string.empty_poi_list);
                } else if (LocationDataModel.getInstance().getSelectedState().status == ResultStatus.eNetworkError) {
                    MapHelper.showErrorDialog(this, R.string.error, R.string.fetch_error);
                }
            }
        }
    }

    /**
     * Hides the pro-info drawer entry in purchase state 2 and writes the version label into the
     * drawer header subtitle.
     */
    public final void updateDrawerHeader() {
        NavigationView navigationView = findViewById(R.id.navView);
        navigationView.getMenu().findItem(R.id.menu_drawer_pro_info).setVisible(ConfigManager.getInstance().getPurchaseState() != 2);
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.drawerHeaderSubTitleTextView)).setText(AppUtils.getVersionLabel(this));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 7777 is the report-missing screen started from the options menu. Request 7771 is
        // treated as a speech-recognition result.
        switch (requestCode) {
            case 7777:
                if (resultCode == Activity.RESULT_OK)
                    Snackbar.make(findViewById(R.id.mainCoordLayout), R.string.report_successful, Snackbar.LENGTH_LONG).show();
                break;
            case 7771:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (!results.isEmpty()) {
                        // The first recognized phrase is appended to the search field's current
                        // text.
                        AutoCompleteTextView textView = searchMenuItem.getActionView().findViewById(R.id.searchTextView);
                        textView.append(results.get(0));
                        // Posted to the view's queue, so it runs after the appended text has been
                        // applied.
                        textView.post(new DispatchRunnable(14, this, textView));
                    }
                }
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_main_app);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The banner is loaded before consent is known; the ad layout's visibility is decided
        // later by updateAdVisibility.
        MapHelper.loadAdBanner(this, getString(R.string.admob_ad_unit_id_main_activity));

        // request the consent information first if required, else continue directly
        ConsentManager consentManager = ConsentManager.getInstance();
        // With consent required, the UMP consent information is stored on ConsentManager and an
        // update is requested; the listeners continue the flow asynchronously. Without it,
        // initConsent runs synchronously here.
        if (FeatureFlags.getInstance().consentRequired) {
            ConsentInformation consentInformation = consentManager.consentInformation = UserMessagingPlatform.getConsentInformation(this);
            ConsentRequestParameters requestParameters = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
            consentInformation.requestConsentInfoUpdate(this, requestParameters, new ConsentUpdateListener(consentManager, this, this), new ConsentFormErrorListener(this));
        } else {
            initConsent();
        }

        ViewPager viewPager = findViewById(R.id.viewPager);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), 1);
        viewPager.setAdapter(tabPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // Tabs are hidden in landscape and shown in any other orientation.
        tabLayout.setVisibility((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? View.GONE : View.VISIBLE);
        drawerLayout = findViewById(R.id.drawerLayout);
        NavigationView navigationView = findViewById(R.id.navView);
        navigationView.setCheckedItem(LocationDataModel.getInstance().selectionState.source == LocationOrigin.eUserLocation ? R.id.menu_drawer_search_near_location : R.id.menu_drawer_search_at_address);
        navigationView.setNavigationItemSelectedListener(new DrawerItemListener(8, this, navigationView));

        // Pairs with onSaveInstanceState: a lookup that had not finished before recreation is
        // started again with the same address.
        if (savedInstanceState != null && savedInstanceState.getBoolean("geoCodingActive")) {
            geocodeAddress(savedInstanceState.getString("geoCodingAddress"));
        }
    }

    /**
     * Starts the lookup, with this activity as the callback that receives onAddressFound, and
     * shows a cancelable, indeterminate progress dialog naming the address.
     */
    public final void geocodeAddress(String address) {
        geocodeTask = (AddressLookupTask) new AddressLookupTask(this, address, this).execute();
        progressDialog = ProgressDialog.show(this, "", String.format(getString(R.string.searching_at_address), address), true, true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogCancelListener(this, 0));
    }

    /**
     * The end of a search by address: the progress closes, and the place found becomes the search
     * location, with the address found there. A search that found nothing says so.
     */
    @Override
    public final void onAddressFound(LocationFix fix, Address address) {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (fix == null) {
            MapHelper.showErrorDialog(this, R.string.error, R.string.address_not_found);
        } else {
            // The found address is attached to the fix before the fix is handed to the data model,
            // so listeners that read the search location see the position and address together.
            fix.address = address;
            LocationDataModel.getInstance().setSearchLocation(fix, false);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_main_app, menu);
        searchMenuItem = menu.findItem(R.id.searchActionProvider);
        // The action view has to exist before the listeners below look up its child views.
        searchMenuItem.setActionView(R.layout.layout_search_action_view);
        updateSearchItemVisibility();
        progressMenuItem = menu.findItem(R.id.indeterminateProgressBar);
        progressMenuItem.setActionView(R.layout.layout_indeterminate_progress_bar);
        if (progressMenuItem != null)
            progressMenuItem.setVisible(false);
        // Speech search is available only if at least one activity handles
        // ACTION_RECOGNIZE_SPEECH; with an empty list the flag is false.
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        boolean speechSearchEnabled = activities.size() != 0;
        View searchView = searchMenuItem.getActionView();
        AutoCompleteTextView textView = searchView.findViewById(R.id.searchTextView);
        ImageView voiceOrGoImageView = searchView.findViewById(R.id.goVoiceCombinedButton);
        voiceOrGoImageView.setOnClickListener(new SearchClickListener(this, textView, speechSearchEnabled));
        textView.setOnEditorActionListener(new SearchEditorActionListener(this));
        ActionBar actionBar = getSupportActionBar();
        // Uses the action bar's themed context for the autocomplete drop-down if there is an
        // action bar, and the activity otherwise.
        Context theme = actionBar != null ? actionBar.getThemedContext() : this;
        textView.setAdapter(new PlacesAutocompleteAdapter(this, theme));
        textView.addTextChangedListener(new SearchTextWatcher(voiceOrGoImageView, textView, speechSearchEnabled));
        searchMenuItem.setOnActionExpandListener(new SearchExpandListener(this, voiceOrGoImageView, textView, speechSearchEnabled));
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only a lookup that is running is cancelled, so its result does not come back to a
        // destroyed activity.
        if (geocodeTask != null && geocodeTask.getStatus() == AsyncTask.Status.RUNNING) {
            geocodeTask.cancel(true);
            geocodeTask = null;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        } else if (item.getItemId() == R.id.share) {
            // The share text is built only when items are selected; otherwise the chooser opens
            // with empty text.
            StringBuilder shareText = new StringBuilder();
            if (LocationDataModel.getInstance().hasSelectedItems()) {
                LocationFix locationFix = LocationDataModel.getInstance().getSelectedLocation();
                ArrayList<Poi> selectedItems = LocationDataModel.getInstance().getSelectedItems();
                if (LocationDataModel.getInstance().selectionState.source == LocationOrigin.eUserLocation)
                    shareText.append(String.format(getString(R.string.your_position_with_accuracy), MapHelper.formatSmallDistance(this, locationFix.location.getAccuracy())));
                else
                    shareText.append(getString(R.string.search_address));
                // A line break follows the address only when the address is not empty, so an empty
                // address adds no blank line before the coordinates.
                shareText.append("\n").append(locationFix.address.toString()).append(((locationFix.address.toString().length() > 0) ? "\n" : "")).append(getString(R.string.coordinates)).append(":\n").append(locationFix.location.getLatitude()).append(" / ").append(locationFix.location.getLongitude()).append("\n\n");
                // Each POI adds its text, a "Distance:" line formatted from its score, and a blank
                // line.
                for (Poi poi : selectedItems)
                    shareText.append(poi.toString()).append("\n").append(getString(R.string.distance)).append(": ").append(MapHelper.formatDistance(this, poi.score)).append("\n\n");
                shareText.append(String.format(getString(R.string.sent_with), getString(R.string.app_name))).append("\n");
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + ": " + getString(R.string.location_list));
            share.putExtra(Intent.EXTRA_TEXT, shareText.toString());
            AppUtils.startActivitySafely(this, Intent.createChooser(share, null));
            return false;
        } else if (item.getItemId() == R.id.reportMissing) {
            startActivityForResult(new Intent(this, ReportMissingActivity.class), 7777);
            return true;
        } else if (item.getItemId() == R.id.filter) {
            // Fifteen category labels, in the order that MapHelper.getFilterStates is expected to
            // use for its states.
            CharSequence[] options = new CharSequence[]{
                    AppUtils.getResourceString(this, "poi_name_atm"),
                    AppUtils.getResourceString(this, "poi_name_attraction"),
                    AppUtils.getResourceString(this, "poi_name_bakery"),
                    AppUtils.getResourceString(this, "poi_name_camping"),
                    AppUtils.getResourceString(this, "poi_name_church"),
                    AppUtils.getResourceString(this, "poi_name_ff"),
                    AppUtils.getResourceString(this, "poi_name_fuel"),
                    AppUtils.getResourceString(this, "poi_name_history"),
                    AppUtils.getResourceString(this, "poi_name_hotel"),
                    AppUtils.getResourceString(this, "poi_name_parking"),
                    AppUtils.getResourceString(this, "poi_name_pharmacy"),
                    AppUtils.getResourceString(this, "poi_name_playground"),
                    AppUtils.getResourceString(this, "poi_name_restaurant"),
                    AppUtils.getResourceString(this, "poi_name_shop"),
                    AppUtils.getResourceString(this, "poi_name_toilet"),
            };
            boolean[] initialStates = MapHelper.getFilterStates(this);
            // The "all/none" row starts checked only when every stored category state is true. For
            // example, if one of the fifteen is false, it starts unchecked.
            boolean allChecked = true;
            for (boolean initialState : initialStates)
                allChecked &= initialState;
            // The all/none row is placed at index 0, which shifts every category by one in
            // allOptions and allStates.
            CharSequence[] allOptions = new CharSequence[options.length + 1];
            boolean[] allStates = new boolean[initialStates.length + 1];
            allOptions[0] = getString(R.string.all_none);
            allStates[0] = allChecked;
            System.arraycopy(options, 0, allOptions, 1, options.length);
            System.arraycopy(initialStates, 0, allStates, 1, initialStates.length);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMultiChoiceItems(allOptions, allStates, new MultiChoiceListener(allStates))
                    .setPositiveButton(R.string.ok, new CategoryOkListener(allStates, initialStates, this))
                    .setNegativeButton(R.string.cancel, new DialogButtonListener(2))
                    .setTitle(R.string.select_categories);
            AlertDialog dialog = builder.show();
            // On watch devices the list gets a black background and takes focus.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH)) {
                dialog.getListView().setBackgroundColor(Color.BLACK);
                dialog.getListView().requestFocus();
            }
            return true;
        } else
            return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so data-model callbacks stop while the activity
        // is paused.
        LocationDataModel.getInstance().listeners.remove(this);
        if (progressMenuItem != null)
            progressMenuItem.setVisible(false);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // The filter item is shown only when the package name contains "aroundme".
        menu.findItem(R.id.filter).setVisible(getPackageName().contains("aroundme"));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // show the changelog once after the version changed
        ChangelogHelper changelogHelper = new ChangelogHelper(this);
        // The changelog is shown when the normalized last and current versions differ, the last
        // version is not empty (so a first install shows nothing), and the user has not turned it
        // off.
        if (!AppUtils.normalizeVersion(changelogHelper.lastVersion).equals(AppUtils.normalizeVersion(changelogHelper.currentVersion))
                && !changelogHelper.lastVersion.isEmpty()
                && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.show_changelog_key), true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(changelogHelper.context);
            builder.setTitle(changelogHelper.context.getString(R.string.changelog_title)).setView(changelogHelper.createView()).setCancelable(false)
                    .setPositiveButton(changelogHelper.context.getString(R.string.ok), new DialogButtonListener(0));
            builder.create().show();
        }
        // Registers for data-model callbacks and refreshes the config first, because the refresh
        // calls below read the data model and the purchase state.
        LocationDataModel.getInstance().listeners.add(this);
        ConfigManager.getInstance().refresh();
        updateActionBarTitle();
        updateDrawerHeader();
        updateSearchItemVisibility();
        updateAdVisibility();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // "Not finished" covers both pending and running lookups. The address is saved so that
        // onCreate can restart the lookup.
        if (geocodeTask != null && geocodeTask.getStatus() != AsyncTask.Status.FINISHED) {
            outState.putBoolean("geoCodingActive", true);
            outState.putString("geoCodingAddress", geocodeTask.address);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Pairs with onStop; onDialogResult arrives only between these two calls.
        ConfigManager.getInstance().listeners.add(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        ConfigManager.getInstance().listeners.remove(this);
    }

    /**
     * Hides the ad layout in purchase state 2. In state 1, once consent is done and nothing has
     * been requested yet, it loads one banner and one interstitial request. Later calls do nothing
     * until initConsent resets the flag.
     */
    public final void updateAdVisibility() {
        ((LinearLayout) findViewById(R.id.adViewLinearLayout)).setVisibility(ConfigManager.getInstance().getPurchaseState() == 2 ? View.GONE : View.VISIBLE);
        if (ConfigManager.getInstance().getPurchaseState() == 1 && !interstitialRequested && consentFlowDone) {
            TextView textView = findViewById(R.id.adTextView);
            textView.setVisibility(View.INVISIBLE);
            AdView adView = findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().build());
            InterstitialAd.load(this, getString(R.string.admob_ad_unit_id_interstitial_ad), new AdRequest.Builder().build(), new InterstitialLoadCallback(this));
            interstitialRequested = true;
        }
    }

    /**
     * The title is "nearby" or "at address" depending on the source. The subtitle is the fix's
     * address, or null when there is none, which clears it.
     */
    public final void updateActionBarTitle() {
        String actionBarTitle;
        if (LocationDataModel.getInstance().selectionState.source == LocationOrigin.eUserLocation) {
            actionBarTitle = getString(R.string.nearby);
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.show_accuracy_key), false) && LocationDataModel.getInstance().hasSelectedLocation()) {
                LocationFix locationFix = LocationDataModel.getInstance().getSelectedLocation();
                // Accuracy is appended only when the preference is on and the fix is at most
                // 300,000 ms (five minutes) old.
                if (System.currentTimeMillis() <= locationFix.location.getTime() + 300000L) {
                    actionBarTitle = FormatUtils.newBuilder(actionBarTitle).append(" (").append(MapHelper.formatSmallDistance(this, LocationDataModel.getInstance().getSelectedLocation().location.getAccuracy())).append(")").toString();
                }
            }
        } else {
            actionBarTitle = getString(R.string.at_address);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(actionBarTitle);
            String addressText = null;
            if (LocationDataModel.getInstance().hasSelectedLocation()) {
                LocationFix fix = LocationDataModel.getInstance().getSelectedLocation();
                // A user-location fix older than five minutes shows no address. A search location
                // always shows its address. For example, a six-minute-old GPS fix leaves the
                // subtitle empty.
                if (System.currentTimeMillis() <= fix.location.getTime() + 300000L || LocationDataModel.getInstance().selectionState.source == LocationOrigin.eSearchLocation) {
                    String fetchedAddress = LocationDataModel.getInstance().getSelectedLocation().address.toString();
                    // An empty address becomes null, so the action bar shows no subtitle line.
                    addressText = fetchedAddress.equals("") ? null : fetchedAddress;
                }
            }
            actionBar.setSubtitle(addressText);
        }
    }

    /**
     * The search field is shown only while the source is a search location. Before the menu exists
     * there is nothing to update.
     */
    public final void updateSearchItemVisibility() {
        if (searchMenuItem != null)
            searchMenuItem.setVisible(LocationDataModel.getInstance().selectionState.source == LocationOrigin.eSearchLocation);
    }
}
