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
	private static String SET_str1 = "";
	private static boolean SET_BOOLEAN_1 = false;
	private static boolean SET_boolean_2 = false;
	private static String SET_STR2 = "";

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
	
	public static PtUnipayServer getInstance(Activity activity) {
		if (ptUnipayServer == null) {
			ptUnipayServer = new PtUnipayServer(activity);
		}
		return ptUnipayServer;
	}
	
	
	
	
}
