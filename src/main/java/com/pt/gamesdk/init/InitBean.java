/*
 * Holds the game's init settings: app id, app key, cp id, debug mode, screen orientation, and
 * flags for Alipay use, decode mode and pay recording, all read and written through plain
 * accessors.
 */
package com.pt.gamesdk.init;

public class InitBean {
	private String mobileAppid;
	private String mobileAppKey;
	private String cpId;
	private boolean debugMode;
	private int screenOrientation;
	
	/**
	 * The Alipay, decode and record-pay flags start as false until a setter changes them;
	 * debugMode and screenOrientation start as false and 0 by default.
	 */
	private boolean useAlipay = false;
	private boolean useAlipayOnly = false;
	private boolean decodeMode=false;

	private boolean recordPay = false;

	public String getCpId() {
		return cpId;
	}

	/**
	 * Boolean accessors use the "get" prefix instead of "is", so code that finds properties by
	 * JavaBean naming must look for these names.
	 */
	public boolean getDebugMode() {
		return debugMode;
	}

	public boolean getDecodeMode() {
		return decodeMode;
	}

	public String getMobileAppKey() {
		return mobileAppKey;
	}

	public String getMobileAppid() {
		return mobileAppid;
	}

	public boolean getRecordPay() {
		return recordPay;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}

	public boolean getUseAlipay() {
		return useAlipay;
	}

	public boolean getUseAlipayOnly() {
		return useAlipayOnly;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public void setDecodeMode(boolean decodeMode) {
		this.decodeMode = decodeMode;
	}

	public void setMobileAppKey(String mobileAppKey) {
		this.mobileAppKey = mobileAppKey;
	}

	public void setMobileAppid(String mobileAppid) {
		this.mobileAppid = mobileAppid;
	}

	public void setRecordPay(boolean recordPay) {
		this.recordPay = recordPay;
	}

	public void setScreenOrientation(int screenOrientation) {
		this.screenOrientation = screenOrientation;
	}

	public void setUseAlipay(boolean useAlipay) {
		this.useAlipay = useAlipay;
	}

	public void setUseAlipayOnly(boolean useAlipayOnly) {
		this.useAlipayOnly = useAlipayOnly;
	}

	/**
	 * Includes every field, the app key among them, in declaration order.
	 */
	@Override
	public String toString() {
		return "InitBean [mobileAppid=" + mobileAppid + ", mobileAppKey=" + mobileAppKey + ", cpId=" + cpId + ", debugMode="
				+ debugMode + ", screenOrientation=" + screenOrientation + ", useAlipay=" + useAlipay + ", useAlipayOnly="
				+ useAlipayOnly + ", decodeMode=" + decodeMode + ", recordPay=" + recordPay + "]";
	}

}
