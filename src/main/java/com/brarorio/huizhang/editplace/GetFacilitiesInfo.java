/*
 * A holder for a single string that fastjson fills from each item of the facilities reply.
 */
package com.brarorio.huizhang.editplace;

/**
 * One facility tag; value is its text, e.g. "WIFI".
 */
public class GetFacilitiesInfo {

	private String value;

	public GetFacilitiesInfo() {
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
