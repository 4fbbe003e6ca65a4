/*
 * Filled through its no-argument constructor and setters when the reply is parsed; it holds
 * tokenId together with the imId and imPassword credentials.
 */
package com.brarorio.huizhang.login;

/**
 * Reply of loginservice/loginWithSMSCode (flexjson).
 */
public class LoginRsp {

	private String tokenId;
	private String imId;
	private String imPassword;

	public LoginRsp() {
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
}
