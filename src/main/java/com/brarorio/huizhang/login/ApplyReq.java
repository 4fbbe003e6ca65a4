/*
 * Holds the applicant's name, city, place name, mobile number and email as plain strings; the
 * no-argument constructor and accessors let a JSON serialiser write it as the request body. No
 * field is checked or required here.
 */
package com.brarorio.huizhang.login;

/**
 * Body of the membership application (loginservice/userRequest), serialised with flexjson.
 */
public class ApplyReq {

	private String userName;
	private String city;
	private String placeName;
	private String mobileNum;
	private String email;

	public ApplyReq() {
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
