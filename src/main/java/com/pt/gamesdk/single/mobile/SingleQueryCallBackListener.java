package com.pt.gamesdk.single.mobile;

/** Receives the carrier billing SDK's order query result. */
public interface SingleQueryCallBackListener {

	void callback(int code, String msg);
}
