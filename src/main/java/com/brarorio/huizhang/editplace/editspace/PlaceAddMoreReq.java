/*
 * Request body pairing one place id with the list of its spaces; the no-argument constructor and
 * plain accessors let a JSON serialiser read and fill both fields.
 */
package com.brarorio.huizhang.editplace.editspace;

import java.util.List;

/**
 * A place id with its space list.
 */
public class PlaceAddMoreReq {

	private String id;
	private List<SpaceInfo> spaces;

	public PlaceAddMoreReq() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<SpaceInfo> getSpaces() {
		return spaces;
	}

	public void setSpaces(List<SpaceInfo> spaces) {
		this.spaces = spaces;
	}
}
