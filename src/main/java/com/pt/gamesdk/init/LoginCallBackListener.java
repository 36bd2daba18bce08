/*
 * Login result callback: 3000 with the sid, 3003 when login fails, 3005 when registration fails.
 */
package com.pt.gamesdk.init;

public interface LoginCallBackListener {

	void callback(int code, String msg);
}
