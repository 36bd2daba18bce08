/*
 * Callback for the exit dialog: 5000 confirms exit, 5001 keeps playing.
 */
package com.pt.gamesdk.init;

public interface ExitCallBackListener {

	void callback(int code, String msg);
}
