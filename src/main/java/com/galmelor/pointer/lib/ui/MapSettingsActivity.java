/*
 * Activity that only shows the map_settings_activity layout; whatever settings appear come from
 * that layout.
 */
package com.galmelor.pointer.lib.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galmelor.pointer.edu.R;

public class MapSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_settings_activity);

    }
}
