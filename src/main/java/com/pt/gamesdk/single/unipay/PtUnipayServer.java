/*
 * Keeps one process-wide instance bound to the first activity given. It also holds a static order
 * id and a Handler for messages posted to it.
 */
package com.pt.gamesdk.single.unipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class PtUnipayServer {
	private static PtUnipayServer ptUnipayServer;
	private Context context;
	private Activity activity;
	private static String ptorderid; // 订单号
	private static final String TAG = "PtUnipayServer";

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the server, so the
	 * first getInstance call must come from a thread that has one.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}

		}
	};

	public PtUnipayServer(Activity activity){
		this.activity = activity;
		this.context = this.activity;
	}
	
	/**
	 * The activity is kept only from the first call.
	 */
	public static PtUnipayServer getInstance(Activity activity) {
		if (ptUnipayServer == null) {
			ptUnipayServer = new PtUnipayServer(activity);
		}
		return ptUnipayServer;
	}
	
	
	
	
}
