/*
 * A plain holder whose spaces list stays null when the JSON has none, so readers must check it
 * before iterating.
 */
package com.brarorio.huizhang.order;

import java.util.List;

/**
 * One place of GET productservice/vendor/places as the schedule reads it (flexjson);
 * only its spaces are kept. editplace.PlaceInfo reads the same JSON.
 */
public class PlaceRsp {

	private List<SpaceRsp> spaces;

	public PlaceRsp() {
	}

	public List<SpaceRsp> getSpaces() {
		return spaces;
	}

	public void setSpaces(List<SpaceRsp> spaces) {
		this.spaces = spaces;
	}
}
