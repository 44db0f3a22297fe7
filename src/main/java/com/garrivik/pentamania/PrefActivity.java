/*
 * The settings screen. It writes "sound", "shake" and "background" to the default shared
 * preferences, which MainActivity reads again in onResume.
 */
package com.garrivik.pentamania;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PrefActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
