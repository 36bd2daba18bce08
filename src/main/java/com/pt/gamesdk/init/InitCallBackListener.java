/*
 * Init result callback: 1000 on success, 1001 with the failure reason.
 */
package com.pt.gamesdk.init;

public interface InitCallBackListener {

	void callback(int code, String msg);
}
