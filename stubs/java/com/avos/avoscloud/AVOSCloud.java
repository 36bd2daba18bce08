// Stand-in for the AVOS Cloud SDK (not served by any registry): records the initialisation and
// logs it; nothing is sent anywhere.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

	public static void initialize(Context context, String id, String key) {
		// The key is ignored and only the id is recorded. The real AVOSCloud keeps both to
		// authenticate its requests.
		AVAnalytics.record("initialize " + id);
	}
}
