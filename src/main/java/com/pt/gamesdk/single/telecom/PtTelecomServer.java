/*
 * Keeps one process-wide instance holding the activity, also used as its Context, that was passed
 * on the first call.
 */
package com.pt.gamesdk.single.telecom;

import android.app.Activity;
import android.content.Context;

public class PtTelecomServer {
	private static PtTelecomServer ptTelecomServer;
	private Context context;
	private Activity activity;
	private static final String TAG = "PtTelecomServer";
	
	public PtTelecomServer(Activity activity){
		this.activity = activity;
		this.context = this.activity;
	}
	
	/**
	 * Later calls return the first instance and ignore their activity argument.
	 */
	public static PtTelecomServer getInstance(Activity activity) {
		if (ptTelecomServer == null) {
			ptTelecomServer = new PtTelecomServer(activity);
		}
		return ptTelecomServer;
	}
	
	
	
}
