/*
 * Shows SettingsFragment as the whole content of the activity.
 */
package de.alratia.osmlocator.base.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.alratia.osmlocator.base.fragments.SettingsFragment;

/** Hosts the settings screen; the drawer's settings entry opens it. */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a rotation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
