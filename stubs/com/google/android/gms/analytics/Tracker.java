/*
 * Stand-in for the analytics library's tracker, which no registry here serves. A hit goes to
 * android.util.Log under the tag "Tracker".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	public void send(Map<String, String> params) {
		Log.i("Tracker", params.toString());
	}
}
