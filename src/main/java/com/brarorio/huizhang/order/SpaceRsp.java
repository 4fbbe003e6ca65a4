/*
 * A plain holder of one space's id, name and lowest price, filled through the no-arg constructor
 * and the setters.
 */
package com.brarorio.huizhang.order;

import java.math.BigDecimal;

/**
 * One space of a place as the schedule reads it (flexjson). editplace.editspace.SpaceInfo
 * reads the same JSON.
 */
public class SpaceRsp {

	private String id;
	private String fullName;
	/**
	 * BigDecimal keeps the price exact, and the field stays null when the price is absent.
	 */
	private BigDecimal lowestPrice;
	/**
	 * A primitive, so an absent value reads as 0.
	 */
	private int lowestPriceUnit;

	public SpaceRsp() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public BigDecimal getLowestPrice() {
		return lowestPrice;
	}

	public void setLowestPrice(BigDecimal lowestPrice) {
		this.lowestPrice = lowestPrice;
	}

	public int getLowestPriceUnit() {
		return lowestPriceUnit;
	}

	public void setLowestPriceUnit(int lowestPriceUnit) {
		this.lowestPriceUnit = lowestPriceUnit;
	}
}
