/*
 * Bean for the user reply. Unlike User, it has mobileNum in place of mobile and no token or IM
 * fields.
 */
package com.brarorio.huizhang.user;

/**
 * Reply of GET loginservice/user (flexjson). createDate is epoch milliseconds.
 */
public class UserRsp {

	/**
	 * Setter names are the JSON keys, so this one reads "mobileNum", the same key the request
	 * bodies in UserHttpClient use.
	 */
	private String mobileNum;
	private String nickName;
	private String userType;
	private String userName;
	private String avatarUrl;
	private String biography;
	/**
	 * Primitive, so it is 0 when the reply leaves it out.
	 */
	private long createDate;

	public UserRsp() {
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getBiography() {
		return biography;
	}

	public void setBiography(String biography) {
		this.biography = biography;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
}
