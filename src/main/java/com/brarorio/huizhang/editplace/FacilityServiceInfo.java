package com.brarorio.huizhang.editplace;

import java.io.Serializable;

/**
 * Serializable value holder. Every string field starts as "" rather than null, so getters return
 * "" until a setter stores something else.
 */
public class FacilityServiceInfo implements Serializable
{

	/**
	 * The default serial version ID.
	 */
	    private static final long serialVersionUID = 1L;

	private String detailId = "";

	private String optionId = "";

	private String optionName = "";

	private String detailName = "";

	private String detailPriceUnitId = "";

	private String detailPriceUnit = "";

	private String comments = "";

	/**
	 * The price is a double starting at 0, so fractional amounts may not be stored exactly.
	 */
	private double detailPrice = 0;

	/**
	 * @return the detailId
	 */
	public String getDetailId()
	{
		return detailId;
	}

	/**
	 * @param detailId the detailId to set
	 */
	public void setDetailId(String detailId)
	{
		this.detailId = detailId;
	}

	/**
	 * @return the optionId
	 */
	public String getOptionId()
	{
		return optionId;
	}

	/**
	 * @param optionId the optionId to set
	 */
	public void setOptionId(String optionId)
	{
		this.optionId = optionId;
	}

	/**
	 * @return the optionName
	 */
	public String getOptionName()
	{
		return optionName;
	}

	/**
	 * @param optionName the optionName to set
	 */
	public void setOptionName(String optionName)
	{
		this.optionName = optionName;
	}

	/**
	 * @return the detailName
	 */
	public String getDetailName()
	{
		return detailName;
	}

	/**
	 * @param detailName the detailName to set
	 */
	public void setDetailName(String detailName)
	{
		this.detailName = detailName;
	}

	/**
	 * @return the detailPriceUnitId
	 */
	public String getDetailPriceUnitId()
	{
		return detailPriceUnitId;
	}

	/**
	 * @param detailPriceUnitId the detailPriceUnitId to set
	 */
	public void setDetailPriceUnitId(String detailPriceUnitId)
	{
		this.detailPriceUnitId = detailPriceUnitId;
	}

	/**
	 * @return the detailPriceUnit
	 */
	public String getDetailPriceUnit()
	{
		return detailPriceUnit;
	}

	/**
	 * @param detailPriceUnit the detailPriceUnit to set
	 */
	public void setDetailPriceUnit(String detailPriceUnit)
	{
		this.detailPriceUnit = detailPriceUnit;
	}

	/**
	 * @return the comments
	 */
	public String getComments()
	{
		return comments;
	}

	/**
	 * @param comments the comments to set
	 */
	public void setComments(String comments)
	{
		this.comments = comments;
	}

	/**
	 * @return the detailPrice
	 */
	public double getDetailPrice()
	{
		return detailPrice;
	}

	/**
	 * @param detailPrice the detailPrice to set
	 */
	public void setDetailPrice(double detailPrice)
	{
		this.detailPrice = detailPrice;
	}

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialversionuid()
	{
		return serialVersionUID;
	}
}
