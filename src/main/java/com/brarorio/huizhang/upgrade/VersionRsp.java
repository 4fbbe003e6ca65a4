/*
 * Bean for the version reply: app and H5 versions with their download URLs, a description and a
 * forced flag. UpgradeService fills it with fastjson and puts it in intent extras, so it stays
 * Serializable with only serialisable fields.
 */
package com.brarorio.huizhang.upgrade;

import java.io.Serializable;

/**
 * Reply of loginservice/version. Serializable: it travels in the "upgrade_info" extra.
 */
public class VersionRsp implements Serializable {

	/**
	 * Declared explicitly, so the serialised form does not rely on the computed default id.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A dotted version string compared part by part in UpgradeService.compareVersion. A null value
	 * compares like "0".
	 */
	private String appVersion;
	private String appDownloadUrl;
	private String h5Version;
	private String h5DownloadUrl;
	private String updateDescription;
	/**
	 * Primitive, so it stays false when the reply omits it.
	 */
	private boolean forced;

	public VersionRsp() {
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppDownloadUrl() {
		return appDownloadUrl;
	}

	public void setAppDownloadUrl(String appDownloadUrl) {
		this.appDownloadUrl = appDownloadUrl;
	}

	public String getH5Version() {
		return h5Version;
	}

	public void setH5Version(String h5Version) {
		this.h5Version = h5Version;
	}

	public String getH5DownloadUrl() {
		return h5DownloadUrl;
	}

	public void setH5DownloadUrl(String h5DownloadUrl) {
		this.h5DownloadUrl = h5DownloadUrl;
	}

	public String getUpdateDescription() {
		return updateDescription;
	}

	public void setUpdateDescription(String updateDescription) {
		this.updateDescription = updateDescription;
	}

	public boolean isForced() {
		return forced;
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}
}
