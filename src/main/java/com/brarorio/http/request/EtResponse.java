/*
 * Holds what one HTTP exchange gave back; RequestManager builds it from the status code and the
 * body read as UTF-8 text.
 */
package com.brarorio.http.request;

/**
 * One HTTP answer: its status code and its body (null when it had none).
 */
public class EtResponse {

	private int responseCode;
	private String responseBody;

	public EtResponse(int responseCode, String responseBody) {
		this.responseCode = responseCode;
		this.responseBody = responseBody;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseBody() {
		return responseBody;
	}
}
