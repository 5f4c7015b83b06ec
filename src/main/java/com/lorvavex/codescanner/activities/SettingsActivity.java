package com.lorvavex.codescanner.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lorvavex.codescanner.R;
import com.lorvavex.codescanner.util.Analytics;

/**
 * The settings screen. Its keys and defaults match those read through the default
 * SharedPreferences by ResultFragment and CameraPreview.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        Analytics.trackScreenView(Analytics.SETTINGS_SCREEN);
    }
}
