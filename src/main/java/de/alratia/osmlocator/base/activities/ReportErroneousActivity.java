/*
 * Shows one POI, passed in the intent under "poi", as a list item and on a map, and lets the user
 * report it with one of six reasons plus an email address and a comment. The chosen reason's index
 * lives in selectedReasonIndex; it is kept across recreation, and the base class's validity check
 * through isEmailValid also requires it. sendReport turns the POI, the reason's id string and the
 * form fields into a report body and hands it to ReportTask.
 */
package de.alratia.osmlocator.base.activities;

import app.format.FormatUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputEditText;

import de.alratia.fuellocator.R;

import androidx.appcompat.app.ActionBar;

import app.place.Poi;

import app.util.AppUtils;
import app.maps.MapHelper;

import app.location2.BaseReportActivity;
import app.location2.ErroneousItemClickListener;
import app.location2.MapReadyCallback;
import app.location2.StringArrayAdapter;

import watchers.EmailTextWatcher;

import data.ReportTask;

import java.util.ArrayList;
import java.util.Objects;

public class ReportErroneousActivity extends BaseReportActivity {

    public Poi poi;
    /**
     * Index into the parallel reason label and id arrays built in onCreate; -1 means no reason has
     * been picked.
     */
    public int selectedReasonIndex = -1;

    @Override
    public final boolean isEmailValid() {
        return super.isEmailValid() && selectedReasonIndex != -1;
    }

    @Override
    public final void sendReport() {
        TextInputEditText emailField = findViewById(R.id.emailTextField);
        TextInputEditText commentField = findViewById(R.id.commentTextField);
        AutoCompleteTextView reasonsACTV = findViewById(R.id.reasonsACTV);
        StringArrayAdapter adapter = (StringArrayAdapter) reasonsACTV.getAdapter();
        // An edit text with no Editable contributes an empty string instead of failing.
        String emailAddress = emailField.getText() != null ? emailField.getText().toString() : "";
        String comment = commentField.getText() != null ? commentField.getText().toString() : "";
        Poi reportedPoi = poi;
        // POI data is the rows from getRow(1) plus "latitude,longitude" and the data source, joined with
        // newlines.
        ArrayList rows = reportedPoi.getRow(1);
        // Adds a coordinate line, for example "52.52,13.405", after the POI's own rows.
        rows.add(reportedPoi.fix.location.getLatitude() + "," + reportedPoi.fix.location.getLongitude());
        rows.add(reportedPoi.source.toString());
        String poiData = FormatUtils.join("\n", rows).toString();
        LatLng coords = poi.fix.toLatLng();
        // Uses the reason's id string from the adapter's values, not its displayed label. It
        // depends on a reason having been picked, since -1 is not a valid index.
        String reason = adapter.values[selectedReasonIndex];
        String reportBody = AppUtils.buildReportBody(this, poiData, coords, reason, emailAddress, comment);
        String appName = AppUtils.getAppName(this);
        new ReportTask(this, appName, reason, reportBody).execute();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index is restored before the layout is built, so the reason field can be refilled
        // below.
        if (savedInstanceState != null)
            selectedReasonIndex = savedInstanceState.getInt("selectedItemIndex");
        setContentView(R.layout.layout_activity_report_erroneous);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        poi = Poi.fromBundle(intent.getBundleExtra("poi"));
        MapHelper.bindListItem(this, 1, findViewById(R.id.poiDetailsListItem), poi);
        // hide compass
        findViewById(R.id.poiDetailsListItem).findViewById(R.id.listItemCompassView).setVisibility(View.INVISIBLE);
        String[] items = new String[]{getString(R.string.reason_perm_closed), getString(R.string.reason_temp_closed), getString(R.string.reason_not_existent), getString(R.string.reason_duplicate), getString(R.string.reason_moved), getString(R.string.reason_other)};
        // Kept in the same order as items, so one index picks both a label and its id.
        String[] itemValues = new String[]{getString(R.string.reason_id_perm_closed), getString(R.string.reason_id_temp_closed), getString(R.string.reason_id_not_existent), getString(R.string.reason_id_duplicate), getString(R.string.reason_id_moved), getString(R.string.reason_id_other)};
        ArrayAdapter<String> reasonsAdapter = new StringArrayAdapter(this, items, itemValues);
        AutoCompleteTextView reasonsACTV = findViewById(R.id.reasonsACTV);
        reasonsACTV.setAdapter(reasonsAdapter);
        reasonsACTV.setOnItemClickListener(new ErroneousItemClickListener(this));
        if (selectedReasonIndex != -1)
            reasonsACTV.setText(reasonsAdapter.getItem(selectedReasonIndex), false);
        FragmentManager fm = getSupportFragmentManager();
        // Fails right away if the layout has no map fragment under this id.
        SupportMapFragment mapFragment = Objects.requireNonNull((SupportMapFragment) fm.findFragmentById(R.id.reportErroneousMapFragment));
        mapFragment.getMapAsync(new MapReadyCallback(this, 0));
        ((TextInputEditText) findViewById(R.id.emailTextField)).addTextChangedListener(new EmailTextWatcher(this, 2));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the chosen reason after recreation.
        outState.putInt("selectedItemIndex", selectedReasonIndex);
    }
}
