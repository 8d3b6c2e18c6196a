/*
 * Shows the details of one point of interest on a watch: it sets the layout and header, binds the
 * inherited poiDetails into the list item through MapHelper, and gives the show-on-map and
 * directions buttons one DetailsClickListener each, with 0 and 1 as their arguments.
 */
package de.alratia.osmlocator.base.activities;

import android.os.Bundle;
import android.widget.TextView;

import de.alratia.fuellocator.R;

import app.location2.DetailsClickListener;
import app.location2.SensorActivity;
import app.maps.MapHelper;

public class WearDetailsActivity extends SensorActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_details_wear);

        TextView poiDetailsHeader = findViewById(R.id.poiDetailsHeader);
        poiDetailsHeader.setText(R.string.detail_activity_title);

        // build details
        MapHelper.bindListItem(this, 1, findViewById(R.id.poiDetailsListItem), poiDetails);

        findViewById(R.id.poiDetailsFABShowOnMap).setOnClickListener(new DetailsClickListener(this, 0));

        findViewById(R.id.poiDetailsFABDirections).setOnClickListener(new DetailsClickListener(this, 1));
    }
}
