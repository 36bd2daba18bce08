/*
 * Serializable holder of an amount and a pay code; MobServer.payResult returns without ordering
 * when the pay code is null or empty.
 */
package com.pt.gamesdk.single.mobile;

import java.io.Serializable;

public class MobPayInfo implements Serializable {

	public String amount;
	public String payCode;
	
	public String getAmount() {
		return amount;
	}
	public String getPayCode() {
		return payCode;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}
	
	
}
