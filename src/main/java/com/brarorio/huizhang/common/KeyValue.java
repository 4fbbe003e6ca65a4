/*
 * A mutable pair of strings; both start null and change only through the setters, so readers must
 * allow for null.
 */
package com.brarorio.huizhang.common;

/**
 * One key and value pair, as web pages pass event attributes to the bridge.
 */
public class KeyValue {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
