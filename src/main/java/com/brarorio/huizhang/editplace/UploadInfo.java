/*
 * Describes one image before it is sent: a description plus the place and space it belongs to. All
 * three start null and are set one at a time, so an entry may carry only some of them.
 */
package com.brarorio.huizhang.editplace;

/**
 * One image of an upload-token request. placeId and spaceId may be null.
 */
public class UploadInfo {

	private String description;
	private String placeId;
	private String spaceId;

	public UploadInfo() {
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}
}
