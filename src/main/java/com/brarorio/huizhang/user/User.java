/*
 * Bean of the logged-in user, holding the login token and IM credentials next to the profile
 * fields. NetworkUtils puts tokenId into the request header, and UserHttpClient.updateUser sends
 * nickName, biography and avatarUrl from the instance UserManager holds. Changing those fields on
 * that instance therefore changes what those calls send.
 */
package com.brarorio.huizhang.user;

/**
 * The logged-in user as UserManager keeps it: stored as flexjson JSON (without class names)
 * and handed to H5 as is, so the property names are the JSON keys.
 */
public class User {

	private String mobile;
	/**
	 * Sent as the "token" header by NetworkUtils.getHeaderDuang. While it is null, requests go out
	 * without that header.
	 */
	private String tokenId;
	/**
	 * This user's IM id; ImInfoService keys other users' entries by the same kind of id.
	 */
	private String imId;
	private String imPassword;
	private String nickName;
	private String userName;
	private String userType;
	private String avatarUrl;
	private String biography;
	/**
	 * Primitive, so 0 until set.
	 */
	private long createDate;

	public User() {
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getImId() {
		return imId;
	}

	public void setImId(String imId) {
		this.imId = imId;
	}

	public String getImPassword() {
		return imPassword;
	}

	public void setImPassword(String imPassword) {
		this.imPassword = imPassword;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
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
