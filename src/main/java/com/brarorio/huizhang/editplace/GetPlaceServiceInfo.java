/*
 * An id and a name, both null until fastjson or a caller sets them. The same shape serves both
 * service types and price units.
 */
package com.brarorio.huizhang.editplace;

/**
 * One paid-service type or price unit.
 */
public class GetPlaceServiceInfo {

	private String id;
	private String name;

	public GetPlaceServiceInfo() {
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
}
