/*
 * Bean holding the identities array of QiniuInfo taken from a response.
 */
package com.brarorio.huizhang.media;

public class QiniuRsp {
	
	private QiniuInfo[] identities;

	public QiniuInfo[] getIdentities() {
		return identities;
	}

	public void setIdentities(QiniuInfo[] identities) {
		this.identities = identities;
	}

}
