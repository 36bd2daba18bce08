/*
 * Callback carrying an integer result code and a message string.
 */
package com.pt.gamesdk.pay.callback;

public interface MakeOrderCallBackListener {

	void callback(int code, String msg);
}
