// Stand-in for the Umeng push SDK (no registry serves it): one push message, read from its JSON.
package com.umeng.message.entity;

import org.json.JSONObject;

/**
 * A push message. The fields are read from the top level of the JSON or, when it has one, from its
 * "body" object; "msg_id" and "display_type" may sit at either level.
 */
public class UMessage {
	public String msg_id;
	public String display_type;
	public String title;
	public String text;
	public String ticker;
	public String after_open;
	public String url;
	public String custom;

	private final JSONObject raw;

	public UMessage(JSONObject json) {
		raw = json;
		JSONObject body = json.optJSONObject("body");
		if (body == null) {
			body = json;
		}
		msg_id = pick(json, body, "msg_id");
		display_type = pick(json, body, "display_type");
		if (display_type == null) {
			display_type = "notification";
		}
		title = body.optString("title", null);
		text = body.optString("text", null);
		ticker = body.optString("ticker", null);
		after_open = body.optString("after_open", null);
		url = body.optString("url", null);
		custom = body.optString("custom", null);
	}

	private static String pick(JSONObject top, JSONObject body, String key) {
		String value = top.optString(key, null);
		return value != null ? value : body.optString(key, null);
	}

	public JSONObject getRaw() {
		return raw;
	}
}
