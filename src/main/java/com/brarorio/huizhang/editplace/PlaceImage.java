/*
 * A Serializable record of one place image: it is handed between screens as a whole and written to
 * JSON by fastjson through its getters. The annotation on isEdit keeps that flag out of the JSON.
 * Java serialization still carries it, since the field is neither transient nor excluded in any
 * other way.
 */
package com.brarorio.huizhang.editplace;

import com.alibaba.fastjson.annotation.JSONField;
import java.io.Serializable;

/**
 * One image of a place, optionally tagged with a spaceId (null means no space). url is a
 * local file path until the image is uploaded. edit is screen state only and is kept out of
 * the fastjson output.
 */
public class PlaceImage implements Serializable {

	/**
	 * A fixed value, so a serialized copy stays readable after fields change.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String url;
	private String description;
	private String spaceId;
	private int displaySequenceId;
	private boolean edit;

	public PlaceImage() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public int getDisplaySequenceId() {
		return displaySequenceId;
	}

	public void setDisplaySequenceId(int displaySequenceId) {
		this.displaySequenceId = displaySequenceId;
	}

	/**
	 * fastjson reads a boolean property through its is-getter, so the exclusion has to sit here
	 * and not on the setter.
	 */
	@JSONField(serialize = false)
	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}
}
