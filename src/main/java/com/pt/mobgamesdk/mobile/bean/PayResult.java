/*
 * Serializable holder for the purchase details that IAPListener fills from a successful billing
 * result. Any field not found in the result stays null, and toString lists all three fields for
 * logging.
 */
package com.pt.mobgamesdk.mobile.bean;

import java.io.Serializable;

public class PayResult implements Serializable{
	public String leftday;
	public String tradeid;
	public String payType;	

	public String getLeftday() {
		return leftday;
	}	

	public void setLeftday(String leftday) {
		this.leftday = leftday;
	}
	

	public String getTradeid() {
		return tradeid;
	}

	public void setTradeid(String tradeid) {
		this.tradeid = tradeid;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	@Override
	public String toString() {
		return "PayResult [leftday=" + leftday + ", tradeid=" + tradeid
				+ ", payType=" + payType + "]";
	}

}
