/*
 * Phone details screen built on SensorActivity, from which poiDetails comes. onCreate sets up the
 * toolbar with an up arrow and binds the POI row through MapHelper. It then links the tab pager to
 * the tab layout and wires the buttons: two listeners with modes 0 and 1 for the web search and
 * the website, and a lambda that starts navigation to the POI.
 */
package de.alratia.osmlocator.base.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.alratia.fuellocator.R;

import app.config.FeatureFlags;
import app.location2.AppDetailsClickListener;
import app.location2.SensorActivity;
import app.location2.TabPagerAdapter;
import app.maps.MapHelper;
import app.util.AppUtils;

/**
 * Details screen for phones: the POI row with its compass, buttons for a web search, the website
 * and directions, and a map tab and an images tab.
 */
public class AppDetailsActivity extends SensorActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // poiDetails and its website are dereferenced below, so neither may be null by the time
        // this returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_details_app);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Checked before use, as getSupportActionBar may return null.
        if (actionBar != null) {
            actionBar.setTitle(R.string.detail_activity_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // build details
        MapHelper.bindListItem(this, 1, findViewById(R.id.poiDetailsListItem), poiDetails);

        // map and images tabs
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager(), 0));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // The tabs take their titles from the adapter and stay in step with the pages as either is
        // swiped or tapped.
        tabLayout.setupWithViewPager(viewPager);

        findViewById(R.id.poiDetailsButtonWebSearch).setOnClickListener(new AppDetailsClickListener(this, 0));
        // The website button shows only when the POI has a website and the app offers links.
        View websiteButton = findViewById(R.id.poiDetailsButtonWebsite);
        // An empty website hides the button even when links are enabled.
        websiteButton.setVisibility(FeatureFlags.getInstance().websiteEnabled && !poiDetails.website.isEmpty() ? View.VISIBLE : View.GONE);
        // The listener is set even on a hidden button, so it works as soon as the button shows.
        websiteButton.setOnClickListener(new AppDetailsClickListener(this, 1));
        findViewById(R.id.poiDetailsFABDirections).setOnClickListener(view -> AppUtils.openNavigation(this, poiDetails));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow just finishes this screen and returns to the one that started it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
