/*
 * Pairs an order id with an IM id, the unit that OrderAutoMsgManager stores and matches.
 */
package com.brarorio.huizhang.message;

public class OrderAutoMsg {

	private String imId;
	private String orderId;

	public String getImId() {
		return imId;
	}

	public void setImId(String imId) {
		this.imId = imId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

}
