/*
 * A plain holder of one scheduled event with no logic of its own. A JSON reader builds it through
 * the no-arg constructor and fills it through the setters, and the client-side fields are set
 * afterwards through their own setters.
 */
package com.brarorio.huizhang.schedule;

/**
 * One event of a space schedule (flexjson). startDate and endDate are epoch milliseconds.
 * eDate, eSpaceID and spaceIndex are set on the client when an event is split into days.
 */
public class Event {

	private String orderId;
	private String buyerCompany;
	private String buyerName;
	/**
	 * A primitive, so it reads as 0 when the JSON has no flag.
	 */
	private int flag;
	private String eventType;
	/**
	 * Boxed, unlike flag, so a missing headcount stays null; callers must check it before
	 * unboxing.
	 */
	private Integer headcount;
	/**
	 * Both times stay 0 when absent, and 0 is not a meaningful event time.
	 */
	private long startDate;
	private long endDate;
	/**
	 * Also boxed: null means no start hour was given, which is different from an event that starts
	 * at hour 0.
	 */
	private Integer startHour;
	private String eDate;
	private String eSpaceID;
	/**
	 * A primitive, so an event that was never given an index reads as 0, the same as index 0.
	 */
	private int spaceIndex;

	public Event() {
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getBuyerCompany() {
		return buyerCompany;
	}

	public void setBuyerCompany(String buyerCompany) {
		this.buyerCompany = buyerCompany;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public Integer getHeadcount() {
		return headcount;
	}

	public void setHeadcount(Integer headcount) {
		this.headcount = headcount;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public Integer getStartHour() {
		return startHour;
	}

	public void setStartHour(Integer startHour) {
		this.startHour = startHour;
	}

	public String geteDate() {
		return eDate;
	}

	public void seteDate(String eDate) {
		this.eDate = eDate;
	}

	public String geteSpaceID() {
		return eSpaceID;
	}

	public void seteSpaceID(String eSpaceID) {
		this.eSpaceID = eSpaceID;
	}

	public int getSpaceIndex() {
		return spaceIndex;
	}

	public void setSpaceIndex(int spaceIndex) {
		this.spaceIndex = spaceIndex;
	}
}
