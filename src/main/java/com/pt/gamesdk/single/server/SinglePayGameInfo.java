/*
 * Carries the details of one single-player purchase as plain strings, with public fields that the
 * getters and setters also expose. SingleOperatorPay reads the amount, order id, mobile pay code
 * and gamePayToolId to build the carrier request. It is Serializable, so it can be passed whole
 * between components.
 */
package com.pt.gamesdk.single.server;

import java.io.Serializable;

/**
 * 单机支付所需信息 
 * 
 */
public class SinglePayGameInfo implements Serializable {
	/**
	 * Kept as text and passed unchanged to MobPayInfo.setAmount, with no numeric parsing.
	 */
	public String amount;
	public String paySubject;
	public String paySubjectDesc;
	/**
	 * Forwarded to MobServer.payResult as the order id for the carrier request.
	 */
	public String orderId;
	public String extraInfo;
	
	//移动运营商计费代码,联通代码，电信代码
	public String payMobileCode;
	public String payUnipayCode;
	public String payTelecomCode;
	//游戏内计费商品对应的编码id
	public String gamePayToolId;
	
	
	
	public String getAmount() {
		return amount;
	}
	public String getExtraInfo() {
		return extraInfo;
	}
	public String getGamePayToolId() {
		return gamePayToolId;
	}
	public String getOrderId() {
		return orderId;
	}
	public String getPayMobileCode() {
		return payMobileCode;
	}
	public String getPaySubject() {
		return paySubject;
	}
	public String getPaySubjectDesc() {
		return paySubjectDesc;
	}
	public String getPayTelecomCode() {
		return payTelecomCode;
	}
	public String getPayUnipayCode() {
		return payUnipayCode;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	public void setGamePayToolId(String gamePayToolId) {
		this.gamePayToolId = gamePayToolId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setPayMobileCode(String payMobileCode) {
		this.payMobileCode = payMobileCode;
	}
	public void setPaySubject(String paySubject) {
		this.paySubject = paySubject;
	}
	public void setPaySubjectDesc(String paySubjectDesc) {
		this.paySubjectDesc = paySubjectDesc;
	}
	public void setPayTelecomCode(String payTelecomCode) {
		this.payTelecomCode = payTelecomCode;
	}
	public void setPayUnipayCode(String payUnipayCode) {
		this.payUnipayCode = payUnipayCode;
	}
	/**
	 * Prints every field, including the order id and the carrier codes.
	 */
	@Override
	public String toString() {
		return "SinglePayGameInfo [amount=" + amount + ", paySubject="
				+ paySubject + ", paySubjectDesc=" + paySubjectDesc
				+ ", orderId=" + orderId + ", extraInfo=" + extraInfo
				+ ", payMobileCode=" + payMobileCode + ", payUnipayCode="
				+ payUnipayCode + ", payTelecomCode=" + payTelecomCode
				+ ", gamePayToolId=" + gamePayToolId + "]";
	}
	
	
	
	
	
}
