/*
 * Carries the result of an order status query back to the game: the order id, the status type, the
 * timestamp, the sign and the message. In OtherPayCheck these are copied from the last parsed
 * query response when the result dialog's finish button is tapped. A field never set stays null,
 * so every getter may return null.
 */
package com.pt.gamesdk.pay.bean;

public class PayResultBean {
	/**订单号*/
	private String ptOrderId;
	
	/**支付状态*/
	private String status;
	public String getPtOrderId() {
		return ptOrderId;
	}
	public String getStatus() {
		return status;
	}
	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**时间戳*/
	private String timeStamp;
	
	/**签名*/
	private String ptSign;
	
	/**返回信息*/
	private String returnMsg;

	public void setPtOrderId(String ptOrderId) {
		this.ptOrderId = ptOrderId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setPtSign(String ptSign) {
		this.ptSign = ptSign;
	}


	public void setReturnMsg(String returnMsg) {
		this.returnMsg = returnMsg;
	}

	@Override
	public String toString() {
		return "PayResultBean [ptOrderId=" + ptOrderId + ", timeStamp="
				+ timeStamp + ", ptSign=" + ptSign + ", status=" + status
				+ ", returnMsg=" + returnMsg
				+ "]";
	}

	public String getPtSign() {
		return ptSign;
	}

	public String getReturnMsg() {
		return returnMsg;
	}
}
