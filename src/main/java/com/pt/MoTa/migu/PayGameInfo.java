/*
 * Serializable holder for one payment request: amount, pay code, subject name and description, the
 * game's own order id and extra info. All fields are public strings with plain getters and
 * setters, so nothing is validated or defaulted. PtMiguServer.sdkSinglePay reads only the pay code
 * from it.
 */
package com.pt.MoTa.migu;

import java.io.Serializable;

public class PayGameInfo implements Serializable {

	public String amount; // 金额
	public String payCode; // 计费代码
	public String paySubject; // 商品名称
	public String paySubjectDesc; // 商品详细描述
	public String orderId; // 游戏自己生成的订单id
	public String extraInfo; // cp 扩展信息

	public String getAmount() {
		return amount;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPayCode() {
		return payCode;
	}

	public String getPaySubject() {
		return paySubject;
	}

	public String getPaySubjectDesc() {
		return paySubjectDesc;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}

	public void setPaySubject(String paySubject) {
		this.paySubject = paySubject;
	}

	public void setPaySubjectDesc(String paySubjectDesc) {
		this.paySubjectDesc = paySubjectDesc;
	}

	@Override
	public String toString() {
		// Null fields appear as the text null rather than throwing.
		return "PayGameInfo [amount=" + amount + ", payCode=" + payCode
				+ ", paySubject=" + paySubject + ", paySubjectDesc="
				+ paySubjectDesc + ", orderId=" + orderId + ", extraInfo="
				+ extraInfo + "]";
	}

}
