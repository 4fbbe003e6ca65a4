/*
 * A plain two-string holder with a public no-arg constructor and bean accessors, which both JSON
 * libraries use to build and fill it; nothing is checked.
 */
package com.brarorio.huizhang.media;

/**
 * One upload identity: the Qiniu token and the storage key (sent as "url").
 * Read by both flexjson and fastjson.
 */
public class QiniuInfo {

	private String token;
	private String url;

	public QiniuInfo() {
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
