/*
 * Holds the order data the game supplies before a payment is placed, including role, server,
 * amount and carrier-specific union codes. OtherPayCheck keeps one instance from startPay and
 * reads it when building the pay-server request and when recording a successful payment.
 */
package com.pt.gamesdk.pay.bean;

import java.io.Serializable;

/**
 * Every field is public and also has a getter and setter, so it can be read or written either way.
 * The getters add no checks or defaults.
 */
public class PaymentInfo implements Serializable {
	/** 玩家的等级*/
	public int roleLevel;

	/** 游戏区服id*/
	public int serverId;

	/** 游戏orderid*/
	public String orderId;

	/** 游戏用户的角色名*/
	public String gameRole;

	/** 游戏额外数据*/
	public String extraInfo;

	/** 充值的金额，单位（元）*/
	public String amount;

	/** 支付标的*/
	public String paySubjectInfo;

	/** 支付详情*/
	public String payBodyInfo;
	/**支付来源*/
	public String payfrom;

	/**电信用户--爱贝支付的联盟编码*/
	public String payTelecomCode;

	/**移动用户--爱贝支付的联盟编码*/
	public String payMobileCode;

	/**联通用户--爱贝支付的联盟编码*/
	public String payUnipayCode;

	/***游戏中支付档的id*/
	public String gamePayToolId;

	/**
	 * roleLevel and serverId are ints, so they read 0 when never set. The String fields read null
	 * when never set.
	 */
	public int getRoleLevel() {
		return roleLevel;
	}

	public int getServerId() {
		return serverId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getGameRole() {
		return gameRole;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	/**
	 * OtherPayCheck.startPay copies this value into pay_amount. executePay then sends it under
	 * both "pay_amount" and "goodprices", so a null or unformatted amount reaches the server
	 * unchanged.
	 */
	public String getAmount() {
		return amount;
	}

	public String getPaySubjectInfo() {
		return paySubjectInfo;
	}

	public String getPayBodyInfo() {
		return payBodyInfo;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setGameRole(String gameRole) {
		this.gameRole = gameRole;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setPaySubjectInfo(String paySubjectInfo) {
		this.paySubjectInfo = paySubjectInfo;
	}

	public void setPayBodyInfo(String payBodyInfo) {
		this.payBodyInfo = payBodyInfo;
	}

	public String getPayfrom() {
		return payfrom;
	}

	public void setPayfrom(String payfrom) {
		this.payfrom = payfrom;
	}

	public String getPayMobileCode() {
		return payMobileCode;
	}

	public void setPayMobileCode(String payMobileCode) {
		this.payMobileCode = payMobileCode;
	}

	public String getPayUnipayCode() {
		return payUnipayCode;
	}

	public void setPayUnipayCode(String payUnipayCode) {
		this.payUnipayCode = payUnipayCode;
	}

	public String getPayTelecomCode() {
		return payTelecomCode;
	}

	public void setPayTelecomCode(String payTelecomCode) {
		this.payTelecomCode = payTelecomCode;
	}
	/**
	 * Read in OtherPayCheck's success branch to record the paid item together with the order id.
	 */
	public String getGamePayToolId() {
		return gamePayToolId;
	}

	public void setGamePayToolId(String gamePayToolId) {
		this.gamePayToolId = gamePayToolId;
	}

	@Override
	public String toString() {
		return "PaymentInfo [roleLevel=" + roleLevel + ", serverId="
				+ serverId + ", orderId=" + orderId + ", gameRole=" + gameRole
				+ ", extraInfo=" + extraInfo + ", amount=" + amount
				+ ", paySubjectInfo=" + paySubjectInfo + ", payBodyInfo="
				+ payBodyInfo + ", payfrom=" + payfrom + ", payMobileCode="
				+ payMobileCode + ", payUnipayCode=" + payUnipayCode
				+ ", payTelecomCode=" + payTelecomCode + ", gamePayToolId="
				+ gamePayToolId + "]";
	}

}
