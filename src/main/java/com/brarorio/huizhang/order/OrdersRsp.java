/*
 * A plain holder that is filled by reflection through its no-arg constructor and its setters.
 */
package com.brarorio.huizhang.order;

import java.util.ArrayList;

/**
 * Reply of GET orderservice/orders (flexjson): one page of orders and the total count.
 * The setter's ArrayList<OrderRsp> parameter tells flexjson the element type.
 */
public class OrdersRsp {

	private int count;
	/**
	 * Stays null when the reply has no orders array, and count stays 0 when the reply has no
	 * count; callers check both.
	 */
	private ArrayList<OrderRsp> orders;

	public OrdersRsp() {
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<OrderRsp> getOrders() {
		return orders;
	}

	public void setOrders(ArrayList<OrderRsp> orders) {
		this.orders = orders;
	}
}
