/*
 * Stand-in for the analytics library's hit builders, which no registry here serves. An event is
 * the map of its category and action.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class EventBuilder {
		private Map<String, String> mParams = new HashMap<String, String>();

		public EventBuilder setCategory(String category) {
			mParams.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mParams.put("action", action);
			return this;
		}

		public Map<String, String> build() {
			return mParams;
		}
	}
}
