package com.pt.mobgamesdk.mobile.server;

/**
 * Operation is 9 when the item is found purchased and 10 otherwise.
 */
public interface QueryCallBackListener {

	/**
	 * @param Operation 操作状态
	 * @param resStr 	反应结果
	 */
	public void callback(int Operation,String resStr);
}
