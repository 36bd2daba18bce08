/*
 * Pay result callback: 4000 paid, 4001 or 4002 not, plus the result bean.
 */
package com.pt.gamesdk.pay.callback;

import com.pt.gamesdk.pay.bean.PayResultBean;

public interface PayCallBackListener {

	void callback(int code, PayResultBean bean);
}
