/*
 * Covers the main activity's chrome around its place list: tabs, drawer modes, the share menu,
 * changelog and hint snackbars, ad consent and the banner area, a bought pro version, and
 * interstitial handling. Each test starts OverpassServer, places the device and starts the main
 * activity through TestApp. Tests that need a second start call finish first. tearDown stops the
 * server and clears test purchases added to BillingClient.
 */
package de.alratia.osmlocator.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.location2.InterstitialLoadCallback;
import app.map.MapFragment;
import app.map.PoiListFragment;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import de.alratia.fuellocator.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.OverpassServer;
import support.TestApp;

/** The main screen around its list: tabs, drawer, share, changelog and hints, consent, ads and purchase state. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    OverpassServer overpass;

    @Before
    public void setUp() throws Exception {
        overpass = OverpassServer.start(18231);
        TestApp.placeDevice(52.5200, 13.4050);
    }

    @After
    public void tearDown() {
        overpass.stop();
        BillingClient.clearTestPurchases();
    }

    /** The text of the Snackbar on screen, with its action's text after " / " when it has one. */
    static String snackbar(AppMainActivity activity) {
        // Settles first so a snackbar posted by the last step is on screen; with none, the text
        // view is missing and null is returned.
        TestApp.settle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        TextView action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        return text == null ? null : text.getText() + (action.getVisibility() == View.VISIBLE ? " / " + action.getText() : "");
    }

    /**
     * Runs the item's action as a tap would, then settles so its effects are visible.
     */
    static void drawerItem(AppMainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.navView)).getMenu().performIdentifierAction(id, 0);
        TestApp.settle();
    }

    @Test
    public void tabsAreTheListAndTheMap() {
        AppMainActivity activity = TestApp.startMain();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("List", tabs.getTabAt(0).getText());
        assertEquals("Map", tabs.getTabAt(1).getText());
        // The list fragment is the first fragment; a map fragment is present once its tab is
        // selected.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof PoiListFragment);
        tabs.getTabAt(1).select();
        TestApp.settle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MapFragment));
    }

    @Test
    public void drawerSwitchesBetweenPositionAndAddressAndOffersPro() {
        AppMainActivity activity = TestApp.startMain();
        NavigationView drawer = activity.findViewById(R.id.navView);
        // The subtitle is the version name followed by the edition, Basic before any purchase.
        assertEquals("1.0 Basic", ((TextView) drawer.getHeaderView(0).findViewById(R.id.drawerHeaderSubTitleTextView)).getText().toString());

        drawerItem(activity, R.id.menu_drawer_search_at_address);
        assertEquals("At address", activity.getSupportActionBar().getTitle());
        assertTrue(activity.searchMenuItem.isActionViewExpanded());
        // In 'at address' mode the list stays empty until an address is searched; back in
        // 'nearby', the search item is hidden and ten places return.
        assertTrue(TestApp.listRows(activity).isEmpty());

        drawerItem(activity, R.id.menu_drawer_search_near_location);
        assertEquals("Nearby", activity.getSupportActionBar().getTitle());
        assertFalse(activity.searchMenuItem.isVisible());
        assertEquals(10, TestApp.listRows(activity).size());

        drawerItem(activity, R.id.menu_drawer_pro_info);
        assertEquals(activity.getString(R.string.purchase_dialog_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void shareSendsThePositionItsAddressAndEveryListedPlaceWithItsDistance() {
        // This answer becomes the address of the device position in the shared text.
        TestApp.geocoderAnswers("Alexanderplatz", "1", "10178", "Berlin", "DE", 52.5219, 13.4132);
        AppMainActivity activity = TestApp.startMain();
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser and taken back out of its extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Fuel Locator: Places", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text opens with the position block (accuracy, address, coordinates). Then comes one
        // block per place with name, address, website, opening hours and distance, each closed by
        // a blank line.
        assertTrue(text, text.startsWith("Your position (accuracy 33ft):\nAlexanderplatz 1\n10178 Berlin\nCoordinates:\n52.52 / 13.405\n\n"
                + "TotalEnergies\nPrenzlauer Allee 1\n10405 Berlin\nhttps://totalenergies.de\nMo-Su 06:00-22:00\nDistance: 0.8 mi\n\n"));
        // Splitting on the distance marker yields one piece more than there are places, so this
        // asserts ten places, as many as the list shows.
        assertEquals(10, text.split("\nDistance: ").length - 1);
        assertTrue(text, text.endsWith("\nDistance: 2.2 mi\n\nSent with Fuel Locator\n"));
    }

    @Test
    public void changelogOnceAfterAnUpdateThenTheFirstUseHintThenTheProHintWithItsUnlockAction() {
        Context app = RuntimeEnvironment.getApplication();
        // Disclaimer off, an older last version so the changelog is due, and a first start two
        // days back: 2 × 24 × 3600 × 1000 = 172,800,000 ms.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.show_disclaimer_key), false)
                .putString(app.getString(R.string.last_version_key), "0.9")
                .putLong(app.getString(R.string.first_start_key), System.currentTimeMillis() - 2 * 24 * 3600 * 1000L)
                .commit();
        AppMainActivity activity = TestApp.startMain();
        AlertDialog changelog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("What's new", shadowOf(changelog).getTitle().toString());
        assertEquals(activity.getString(R.string.initial_hint), snackbar(activity));

        // the next search result: the pro hint, whose action offers the pro version
        TestApp.placeDevice(48.2082, 16.3738);
        // Moving the device starts a new search, and its result brings the pro hint with its
        // unlock action.
        TestApp.settle();
        assertEquals(activity.getString(R.string.purchase_pro_version_hint) + " / Unlock pro", snackbar(activity));
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(activity.getString(R.string.purchase_dialog_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // the next start shows no changelog
        activity.finish();
        // The latest dialog is still the purchase dialog, so this second start opened no
        // changelog.
        TestApp.startMain();
        assertEquals(activity.getString(R.string.purchase_dialog_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void consentFlowCompletesTheBannerAreaShowsItsTextAndOnlyAPurchaseHidesProEntriesAndAds() {
        AppMainActivity activity = TestApp.startMain();
        assertTrue(activity.consentFlowDone);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adTextView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewLinearLayout).getVisibility());
        // The banner container and its text show, while the ad view itself is not visible.
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        NavigationView drawer = activity.findViewById(R.id.navView);
        assertTrue(drawer.getMenu().findItem(R.id.menu_drawer_pro_info).isVisible());

        // A test purchase of the pro product; the activity is restarted so it reads the purchase
        // state again.
        BillingClient.addTestPurchase("pro_version");
        activity.finish();
        AppMainActivity pro = TestApp.startMain();
        drawer = pro.findViewById(R.id.navView);
        assertFalse(drawer.getMenu().findItem(R.id.menu_drawer_pro_info).isVisible());
        assertEquals(View.GONE, pro.findViewById(R.id.adViewLinearLayout).getVisibility());
        assertEquals("1.0 Pro", ((TextView) drawer.getHeaderView(0).findViewById(R.id.drawerHeaderSubTitleTextView)).getText().toString());
    }

    /** An interstitial as the ads SDK hands one out: showing it tells its callback. */
    static class LoadedInterstitial extends InterstitialAd {
        /**
         * Set by the app through the setter; show only reports the ad as shown, so the test calls
         * the dismissal itself.
         */
        FullScreenContentCallback callback;

        @Override
        public FullScreenContentCallback getFullScreenContentCallback() {
            return callback;
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            callback.onAdShowedFullScreenContent();
        }
    }

    @Test
    public void aNextInterstitialThatLoadsWhileOneIsShownStaysWhenTheShownOneIsDismissed() {
        AppMainActivity activity = TestApp.startMain();
        LoadedInterstitial shown = new LoadedInterstitial();
        // The load callback hands the ad to the activity, as after a real load; that ad is then
        // shown.
        new InterstitialLoadCallback(activity).onAdLoaded(shown);
        shown.show(activity);
        LoadedInterstitial next = new LoadedInterstitial();
        // A second ad loads while the first is still on screen.
        new InterstitialLoadCallback(activity).onAdLoaded(next);
        shown.callback.onAdDismissedFullScreenContent();
        // Dismissing the first ad must keep the second as the activity's ad rather than clear it.
        assertSame(next, activity.interstitialAd);

        next.show(activity);
        next.callback.onAdDismissedFullScreenContent();
        // Once the only ad is dismissed, the activity holds none.
        assertNull(activity.interstitialAd);
    }
}
