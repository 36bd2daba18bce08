// Stand-in for the AVOS Cloud analytics SDK (not served by any registry): records and logs each
// call; nothing is sent anywhere.
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AVAnalytics {

	/** Each call in order, such as "onEvent buy gem" or "onResume". */
	public static final List<String> EVENTS = new ArrayList<String>();

	public static void enableCrashReport(Context context, boolean enable) {
		// The flag is only recorded here. The real AVAnalytics collects crash reports when it is
		// on.
		record("enableCrashReport " + enable);
	}

	public static void onEvent(Context context, String event, String label) {
		record("onEvent " + event + " " + label);
	}

	public static void onResume(Context context) {
		record("onResume");
	}

	public static void onPause(Context context) {
		record("onPause");
	}

	static synchronized void record(String event) {
		EVENTS.add(event);
		Log.i("AVAnalytics", event);
	}
}
