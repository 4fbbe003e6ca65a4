/*
 * Plain bean for one space of the schedule, with the place it belongs to. It has no checks, so any
 * string field stays null until set. SpaceAdapter reads name and placeName to draw the header
 * cells.
 */
package com.brarorio.huizhang.schedule;

/**
 * One space column of the schedule grid. index is its column, order its sort key.
 */
public class Space {

	private String id;
	private String name;
	/**
	 * placeName may stay null; SpaceAdapter then shows empty text for it.
	 */
	private String placeId;
	private String placeName;
	private int index;
	private int order;

	public Space() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
