// Stand-in for the Umeng feedback SDK (no registry serves it): a pushed message, as JSON text.
package com.umeng.fb.push;

import org.json.JSONException;
import org.json.JSONObject;

/** Parses the JSON leniently: text that is not a JSON object gives a message with no fields. */
public class FBMessage {
	final JSONObject json;

	public FBMessage(String text) {
		JSONObject parsed = null;
		if (text != null) {
			try {
				parsed = new JSONObject(text);
			} catch (JSONException e) {
				parsed = null;
			}
		}
		json = parsed != null ? parsed : new JSONObject();
	}
}
