/*
 * fastjson fills items through setItems. items stays null when the reply has no such key, so
 * callers must check for null.
 */
package com.brarorio.huizhang.editplace;

import java.util.List;

/**
 * Reply of GET metadataservice/metadata/biz/facilities (fastjson).
 */
public class GetFacilitiesResp {

	private List<GetFacilitiesInfo> items;

	public GetFacilitiesResp() {
	}

	public List<GetFacilitiesInfo> getItems() {
		return items;
	}

	public void setItems(List<GetFacilitiesInfo> items) {
		this.items = items;
	}
}
