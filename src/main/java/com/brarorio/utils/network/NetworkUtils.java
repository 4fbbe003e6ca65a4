/*
 * Builds the token header from the logged-in user and picks query values out of URLs.
 * url2StringArray splits off the query, httpParam2NameValuePair turns it into pairs, and
 * getValueFromUrl searches those pairs. Values come back as written in the URL, with no decoding.
 */
package com.brarorio.utils.network;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import com.brarorio.huizhang.user.User;
import com.brarorio.huizhang.user.UserManager;

/**
 * URL and request-header helpers.
 */
public class NetworkUtils {

	/** The headers every API request carries: the logged-in user's token. */
	public static Header[] getHeaderDuang() {
		User user = UserManager.getInstance().getUser();
		// No user or no token gives an empty array, so callers always get an array, never null.
		if (user == null || user.getTokenId() == null) {
			return new Header[0];
		}
		return new Header[] { new BasicHeader("token", user.getTokenId()) };
	}

	/** Splits a URL at its first '?': the address, then the query when there is one. */
	public static String[] url2StringArray(String url) {
		if (url == null) {
			return null;
		}
		// The limit of 2 keeps any later '?' inside the query. Example: "a?x=1?y" gives "a" and
		// "x=1?y", and a URL with no '?' gives a one-element array.
		return url.split("\\?", 2);
	}

	public static ArrayList<NameValuePair> httpParam2NameValuePair(String query) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		if (query == null) {
			return list;
		}
		for (String pair : query.split("&")) {
			if (pair.length() > 0) {
				// Splits at the first '=' only, so values may contain '=', and a key without '='
				// gets an empty value. Example: "k=a=b" gives k and "a=b".
				String[] kv = pair.split("=", 2);
				list.add(new BasicNameValuePair(kv[0], kv.length > 1 ? kv[1] : ""));
			}
		}
		return list;
	}

	public static String getValueFromUrl(String url, String key) {
		String[] parts = url2StringArray(url);
		if (parts != null && parts.length > 1) {
			for (NameValuePair kv : httpParam2NameValuePair(parts[1])) {
				// The first pair with the key wins. A missing key, or a URL without a query, gives
				// null.
				if (kv.getName().equals(key)) {
					return kv.getValue();
				}
			}
		}
		return null;
	}
}
