/*
 * Shows one switch seeded from AppPreferencesHelper in onCreate and writes each toggle back
 * through the same helper. The action bar's Up arrow is handled in onOptionsItemSelected by
 * finishing the activity.
 */
package com.ixvevo.mae.flipster.readerapp.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.ixvevo.mae.flipster.readerapp.R;
import com.ixvevo.mae.flipster.readerapp.data.prefs.AppPreferencesHelper;

/**
 * The My Shelf settings screen. Its one switch is the "download over Wi-Fi only" preference that
 * the download queue and the network banners read; each change is stored at once.
 */
public class SettingsActivity extends AppCompatActivity {

    public AppPreferencesHelper preferencesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings_title);
        // Requires a theme with an action bar, since getSupportActionBar is called directly here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferencesHelper = AppPreferencesHelper.getInstance(getApplicationContext());

        SwitchCompat downloadOverWifiOnlySwitch = findViewById(R.id.download_over_wifi_only_switch);
        // The stored value is applied before the listener is attached, so seeding the switch does
        // not write that value back.
        downloadOverWifiOnlySwitch.setChecked(preferencesHelper.getDownloadOverWifiOnly());
        downloadOverWifiOnlySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferencesHelper.setDownloadOverWifiOnly(isChecked);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen, returning to whichever screen opened it. Other items go to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
