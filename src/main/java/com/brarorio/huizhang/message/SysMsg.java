/*
 * A plain holder of one push message with no logic; the list that owns it does the storing.
 */
package com.brarorio.huizhang.message;

/**
 * A system (push) message, kept by SysMsgManager as a flexjson list. recTime is epoch
 * milliseconds and also identifies the message.
 */
public class SysMsg {

	private String alert;
	private String url;
	/**
	 * A primitive, so it reads as false when the stored JSON lacks it, and the message then counts
	 * as read.
	 */
	private boolean unread;
	private long recTime;

	public SysMsg() {
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public long getRecTime() {
		return recTime;
	}

	public void setRecTime(long recTime) {
		this.recTime = recTime;
	}
}
