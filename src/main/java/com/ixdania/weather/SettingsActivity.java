/*
 * Shows the app's settings screen by loading the preference entries from R.xml.preferences into
 * this PreferenceActivity when it is created.
 */
package com.ixdania.weather;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen, opened from the menu: the "use location" and "auto-load radar" checkboxes.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
