/*
 * Runs GET, POST and PUT requests with JSON bodies off the calling thread and passes the outcome
 * to a callback. Each send reads the current URL, callback and headers, then queues a task on a
 * shared thread pool. That task calls execute, which percent-encodes the URL through encode, opens
 * an HttpURLConnection, writes the body if there is one, and reads the reply. The setters only
 * affect later sends, so setUrl and the callback setter must come before the send they are meant
 * for.
 */
package com.brarorio.http.request;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;

import android.content.Context;

import com.brarorio.log.MLog;
import com.brarorio.utils.network.NetworkUtils;

/**
 * Sends one request at a time on a worker thread. The URL and callback are taken when a request
 * is sent, so clients that share one instance may fire requests back to back. The callback gets
 * an EtResponse for any HTTP answer and null when the network fails; it runs on the worker thread.
 */
public class RequestManager {
	private static final String TAG = RequestManager.class.getSimpleName();
	/**
	 * Shared by all instances; a cached pool starts a new thread whenever none is idle, so several
	 * sends can be in flight at once.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private Context mContext;
	private String mUrl;
	private RequestConstants.RequestRawResultCallback mRequestRawResultCallback;

	public RequestManager(Context context) {
		// Keeps only the application context, so a manager that lives long holds no activity; a
		// null context stays null.
		mContext = context == null ? null : context.getApplicationContext();
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setmRequestRawResultCallback(RequestConstants.RequestRawResultCallback callback) {
		mRequestRawResultCallback = callback;
	}

	public void sendGet() {
		send("GET", null);
	}

	public void sendJsonByPost(String json) {
		send("POST", json);
	}

	public void sendJsonByPut(String json) {
		send("PUT", json);
	}

	private void send(final String method, final String json) {
		// URL, callback and headers are read here on the calling thread, so a later setUrl or
		// setter call cannot change a request that is already queued.
		final String url = mUrl;
		final RequestConstants.RequestRawResultCallback callback = mRequestRawResultCallback;
		final Header[] headers = NetworkUtils.getHeaderDuang();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				EtResponse response = execute(method, url, json, headers);
				// With no callback the request still runs, and its outcome is only logged.
				if (callback != null) {
					callback.onRequestRawResult(response);
				}
			}
		});
	}

	/** Percent-encodes (UTF-8) what a URL can't hold as it is, such as Chinese query values; escapes already there stay. */
	static String encode(String url) throws java.io.UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Printable ASCII except space and the listed characters passes through unchanged; '%'
			// passes too, which is why escapes already in the URL are kept.
			if (c > ' ' && c < 127 && "\"<>{}|\\^`".indexOf(c) < 0) {
				sb.append(c);
			} else {
				// Any other character is written as its UTF-8 bytes: 'é' becomes %C3%A9 and a
				// space becomes %20. A high surrogate takes its low half with it, so an emoji
				// gives four escapes.
				int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					// b & 0xff turns the signed byte into 0..255, so -61 prints as C3 and not as a
					// negative number.
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
				// Moves past the low surrogate that was encoded with its pair; the loop's i++ then
				// lands on the next character.
				i = end - 1;
			}
		}
		return sb.toString();
	}

	/**
	 * Returns null on any exception, such as a bad URL, a timeout or a network failure. An HTTP
	 * error status still gives an EtResponse.
	 */
	private static EtResponse execute(String method, String url, String json, Header[] headers) {
		HttpURLConnection conn = null;
		try {
			MLog.d(TAG, method + " " + url);
			conn = (HttpURLConnection) new URL(encode(url)).openConnection();
			conn.setRequestMethod(method);
			// Both timeouts are in milliseconds: 15 s to connect and 30 s to read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Accept", "application/json");
			// These come after Accept, and setRequestProperty replaces a value, so a header with
			// the same name overrides it.
			for (Header h : headers) {
				conn.setRequestProperty(h.getName(), h.getValue());
			}
			if (json != null) {
				byte[] body = json.getBytes("UTF-8");
				conn.setDoOutput(true);
				// Set after the shared headers, so it replaces any Content-Type among them.
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// getInputStream throws for statuses of 400 and up, so those are read from the error
			// stream instead. That stream may be null when the server sent no body, and then the
			// body stays null.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			String body = null;
			if (in != null) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				// read returns -1 at the end of the stream. It never returns 0 here, because b is
				// never empty.
				while ((n = in.read(b)) > 0) {
					buf.write(b, 0, n);
				}
				in.close();
				body = buf.toString("UTF-8");
			}
			MLog.d(TAG, code + " " + body);
			return new EtResponse(code, body);
		} catch (Exception e) {
			MLog.e(TAG, e);
			return null;
		} finally {
			// Runs on success and on failure alike, and releases the connection after the body has
			// been read or the error logged.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
