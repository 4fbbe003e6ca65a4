/*
 * Plain data holder for one space, filled by a JSON mapper through its no-argument constructor and
 * setters and copied by Java serialization. Money, area and height use BigDecimal, so decimal
 * values stay exact and read as null when absent, while the int headcounts and price unit read as
 * 0 when absent.
 */
package com.brarorio.huizhang.editplace.editspace;

import com.brarorio.huizhang.editplace.PlaceImage;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * A space (room) of a place (fastjson). Serializable as part of PlaceInfo. spaceImages are
 * the images of the place tagged with this space's id. lowestPriceUnit: 24 day, 12 half day,
 * 1 hour, 0 per person.
 */
public class SpaceInfo implements Serializable {

	/**
	 * Kept fixed so serialized instances stay readable across builds; changing it makes earlier
	 * serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Id of the owning place, linking this space back to it.
	 */
	private String placeId;
	private String fullName;
	private BigDecimal lowestPrice;
	private int lowestPriceUnit;
	private BigDecimal sizeSqMeter;
	/**
	 * As an int, 0 is both a real value and what the field reads when absent; the same holds for
	 * the headcounts below.
	 */
	private int sizeHeadcount;
	private BigDecimal heightMeter;
	/**
	 * Kept as a String, not a boolean, so whatever text arrives is passed through unchanged.
	 */
	private String hasPillar;
	private int headcountTheater;
	private int headcountClassroom;
	private int headcountU;
	private int headcountRectangular;
	private int headcountBanquet;
	/**
	 * Serializing a SpaceInfo also serializes this list, so each PlaceImage in it must itself be
	 * Serializable or writing fails with NotSerializableException.
	 */
	private List<PlaceImage> spaceImages;

	public SpaceInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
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

	public BigDecimal getSizeSqMeter() {
		return sizeSqMeter;
	}

	public void setSizeSqMeter(BigDecimal sizeSqMeter) {
		this.sizeSqMeter = sizeSqMeter;
	}

	public int getSizeHeadcount() {
		return sizeHeadcount;
	}

	public void setSizeHeadcount(int sizeHeadcount) {
		this.sizeHeadcount = sizeHeadcount;
	}

	public BigDecimal getHeightMeter() {
		return heightMeter;
	}

	public void setHeightMeter(BigDecimal heightMeter) {
		this.heightMeter = heightMeter;
	}

	public String getHasPillar() {
		return hasPillar;
	}

	public void setHasPillar(String hasPillar) {
		this.hasPillar = hasPillar;
	}

	public int getHeadcountTheater() {
		return headcountTheater;
	}

	public void setHeadcountTheater(int headcountTheater) {
		this.headcountTheater = headcountTheater;
	}

	public int getHeadcountClassroom() {
		return headcountClassroom;
	}

	public void setHeadcountClassroom(int headcountClassroom) {
		this.headcountClassroom = headcountClassroom;
	}

	public int getHeadcountU() {
		return headcountU;
	}

	public void setHeadcountU(int headcountU) {
		this.headcountU = headcountU;
	}

	public int getHeadcountRectangular() {
		return headcountRectangular;
	}

	public void setHeadcountRectangular(int headcountRectangular) {
		this.headcountRectangular = headcountRectangular;
	}

	public int getHeadcountBanquet() {
		return headcountBanquet;
	}

	public void setHeadcountBanquet(int headcountBanquet) {
		this.headcountBanquet = headcountBanquet;
	}

	public List<PlaceImage> getSpaceImages() {
		return spaceImages;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list show through here.
	 */
	public void setSpaceImages(List<PlaceImage> spaceImages) {
		this.spaceImages = spaceImages;
	}
}
