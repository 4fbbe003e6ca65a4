/*
 * One reply shape shared by the two metadata lists; items stays null if the reply lacks that key.
 */
package com.brarorio.huizhang.editplace;

import java.util.List;

/**
 * Reply of GET metadata/biz/placeService and metadata/biz/placeServiceUnit (fastjson).
 */
public class GetPlaceServiceResp {

	private List<GetPlaceServiceInfo> items;

	public GetPlaceServiceResp() {
	}

	public List<GetPlaceServiceInfo> getItems() {
		return items;
	}

	public void setItems(List<GetPlaceServiceInfo> items) {
		this.items = items;
	}
}
