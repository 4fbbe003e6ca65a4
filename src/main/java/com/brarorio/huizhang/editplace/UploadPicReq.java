/*
 * Pairs an upload type string with one entry per image to upload; fastjson writes them under the
 * keys uploadType and uploadInfo.
 */
package com.brarorio.huizhang.editplace;

import java.util.List;

/**
 * Body of the media upload-token request (fastjson): one UploadInfo per image.
 */
public class UploadPicReq {

	private String uploadType;
	private List<UploadInfo> uploadInfo;

	public UploadPicReq() {
	}

	public String getUploadType() {
		return uploadType;
	}

	public void setUploadType(String uploadType) {
		this.uploadType = uploadType;
	}

	public List<UploadInfo> getUploadInfo() {
		return uploadInfo;
	}

	public void setUploadInfo(List<UploadInfo> uploadInfo) {
		this.uploadInfo = uploadInfo;
	}
}
