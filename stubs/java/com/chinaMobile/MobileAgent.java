// Stand-in for China Mobile's analytics agent (not served by any registry): records and logs each
// call; nothing is sent anywhere.
package com.chinaMobile;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobileAgent {

	/** Each call, as "onResume" or "onPause", in order. */
	public static final List<String> EVENTS = new ArrayList<String>();

	public static void onResume(Context context) {
		record("onResume");
	}

	public static void onPause(Context context) {
		record("onPause");
	}

	private static synchronized void record(String event) {
		EVENTS.add(event);
		Log.i("MobileAgent", event);
	}
}
