package com.pt.mobgamesdk.mobile.server;

import com.pt.mobgamesdk.mobile.bean.PayResult;

/**
 * Operation is 9 on success and 10 on failure, as set by IAPListener.
 */
public interface MobPayCallBackListener {

	/**
	 * @param Operation 操作状态
	 * @param payResult 支付结果对象
	 * 				    若非支付成功状态则其中字段为空
	 * @param resStr  反应结果
	 */
	public void callback(int Operation,PayResult payResult,String resStr);
}
