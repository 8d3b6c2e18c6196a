/*
 * Lets the user report a missing place by moving a map and filling in an email and a comment.
 * onCreate restores the mapMoved flag, sets up the toolbar, gives the map fragment a
 * MissingMapCallback, and wires the map overlay, the layer button and the email field.
 * isEmailValid accepts the input only when the base check passes and mapMoved is true. sendReport
 * reads both text fields, takes the map's camera target as the location and runs a ReportTask.
 */
package de.alratia.osmlocator.base.activities;

import android.os.Bundle;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

import de.alratia.fuellocator.R;

import java.util.Objects;

import app.maps.MapHelper;
import app.location2.BaseReportActivity;
import app.location2.MissingMapCallback;
import listeners.FabClickListener;
import watchers.EmailTextWatcher;
import gestures.ScrollTouchListener;
import app.util.AppUtils;
import data.ReportTask;

public class ReportMissingActivity extends BaseReportActivity {

    /**
     * Starts as null and is assigned outside this class; sendReport reads its camera position, so
     * it must be set before a report is sent.
     */
    public GoogleMap map;

    /**
     * Saved under the key "mapMoved" and read back in onCreate; while it is false, isEmailValid
     * returns false whatever the base check says.
     */
    public boolean mapMoved = false;

    @Override
    public final boolean isEmailValid() {
        return super.isEmailValid() && mapMoved;
    }

    @Override
    public final void sendReport() {
        TextInputEditText emailEdit = findViewById(R.id.emailTextField);
        TextInputEditText commentEdit = findViewById(R.id.commentTextField);
        // Left empty; the position comes from the camera target passed below.
        String nodeId = "";
        // getText can return null, so each field falls back to an empty string.
        String emailText = emailEdit.getText() != null ? emailEdit.getText().toString() : "";
        String commentText = commentEdit.getText() != null ? commentEdit.getText().toString() : "";

        String body = AppUtils.buildReportBody(this, nodeId, map.getCameraPosition().target,
                "MISSING", emailText, commentText);
        ReportTask task = new ReportTask(this, AppUtils.getAppName(this),
                getString(R.string.reason_id_missing), body);
        task.execute();
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBoolean("mapMoved", mapMoved);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a first launch there is no saved state, so mapMoved keeps its initial false.
        if (savedInstanceState != null) {
            this.mapMoved = savedInstanceState.getBoolean("mapMoved");
        }
        setContentView(R.layout.layout_activity_report_missing);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.reportMissingMapFragment);
        // requireNonNull throws if the layout has no fragment with this id; the saved state is
        // handed on to the callback.
        Objects.requireNonNull(mapFragment).getMapAsync(new MissingMapCallback(this, savedInstanceState));

        ScrollView scrollView = findViewById(R.id.reportMissingScrollView); //parent scrollview in xml
        findViewById(R.id.reportMissingMapFragmentTransparentOverlay).setOnTouchListener(new ScrollTouchListener(scrollView, 1));
        FloatingActionButton layerFab = findViewById(R.id.fabChangeLayer);
        // The button shows the map icon when isSatelliteMap returns true, and the satellite icon
        // otherwise.
        layerFab.setImageResource(MapHelper.isSatelliteMap(this, 3) ? R.drawable.ic_fab_map : R.drawable.ic_fab_satellite);
        layerFab.setOnClickListener(new FabClickListener(4, this, layerFab));
        TextInputEditText emailEdit = findViewById(R.id.emailTextField);
        emailEdit.addTextChangedListener(new EmailTextWatcher(this, 2));
    }
}
