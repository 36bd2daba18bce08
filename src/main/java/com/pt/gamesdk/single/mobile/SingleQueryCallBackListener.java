/*
 * PayWindowTest sets one as PtOperatorSDK.queryCallBackListener to collect MobServer's query
 * results.
 */
package com.pt.gamesdk.single.mobile;

/** Receives the carrier billing SDK's order query result: code 9 found billed, else 10. */
public interface SingleQueryCallBackListener {

	void callback(int code, String msg);
}
