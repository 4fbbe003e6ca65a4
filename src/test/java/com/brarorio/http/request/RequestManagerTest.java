/*
 * Runs the app's HTTP clients against the stub backend. Each client call hands its raw result to a
 * callback that queues it, and answer() waits up to 10 seconds for the next one. Each test then
 * checks the status codes and JSON bodies of real round trips, including errors, a dead host and
 * two overlapping requests.
 */
package com.brarorio.http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.brarorio.huizhang.AppHarness;
import com.brarorio.huizhang.api.ApiConstants;
import com.brarorio.huizhang.order.OrderHttpClient;
import com.brarorio.huizhang.user.User;
import com.brarorio.huizhang.user.UserHttpClient;
import com.brarorio.huizhang.user.UserManager;

public class RequestManagerTest extends AppHarness {
	private final BlockingQueue<Object> answers = new ArrayBlockingQueue<Object>(4);
	/**
	 * ArrayBlockingQueue refuses null elements, so a null result goes in as the string "null".
	 */
	private final RequestConstants.RequestRawResultCallback callback = r -> answers.add(r == null ? "null" : r);

	private UserHttpClient client() {
		return UserHttpClient.getInstance(RuntimeEnvironment.getApplication());
	}

	private EtResponse answer() throws Exception {
		Object answer = answers.poll(10, TimeUnit.SECONDS);
		// Anything else, the "null" marker or nothing after the timeout, gives null, so the
		// caller's next getResponseCode fails the test.
		return answer instanceof EtResponse ? (EtResponse) answer : null;
	}

	@Test
	public void getAndPostReachTheBackendWithTheUsersToken() throws Exception {
		client().getLoginCode("13800000001", callback);
		assertEquals(200, answer().getResponseCode());
		assertTrue(server.smsCode("13800000001") != null);

		// Signed in before getUser, whose reply is the profile of the session's mobile.
		signIn("13800000001");
		client().getUser(callback);
		EtResponse user = answer();
		assertEquals(200, user.getResponseCode());
		assertEquals("13800000001", new JSONObject(user.getResponseBody()).getString("mobileNum"));
	}

	@Test
	public void errorAnswersComeWithTheirStatusAndMessage() throws Exception {
		client().getLoginCode("13900000009", callback);
		EtResponse unknown = answer();
		assertEquals(400, unknown.getResponseCode());
		assertTrue(new JSONObject(unknown.getResponseBody()).getString(ApiConstants.API_FAILURE_MESSAGE).length() > 0);

		User stale = new User();
		// A token the server never issued: the reply must be 401, not a success.
		stale.setTokenId("not-a-session");
		UserManager.getInstance().setUser(stale);
		client().getUser(callback);
		assertEquals(401, answer().getResponseCode());
	}

	@Test
	public void noServerGivesNull() throws Exception {
		// Binding port 0 gets a free port; closing it leaves nothing listening there, so the
		// request fails to connect and the callback gets null.
		ServerSocket closed = new ServerSocket(0);
		ApiConstants.API_HOST_DEBUG = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		closed.close();
		client().getLoginCode("13800000001", callback);
		assertEquals("null", answers.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void backToBackRequestsOnOneClientKeepTheirOwnUrlAndCallback() throws Exception {
		signIn("13800000001");
		// One queue per request, so each reply is tied to the callback it was given.
		BlockingQueue<EtResponse> first = new ArrayBlockingQueue<EtResponse>(1);
		BlockingQueue<EtResponse> second = new ArrayBlockingQueue<EtResponse>(1);
		OrderHttpClient orders = OrderHttpClient.getInstance(RuntimeEnvironment.getApplication());
		// The channel filter is Chinese text in the query: it must arrive encoded.
		orders.getOrders("statuses=CONFIRMED", "orderByField=EVENT_DATE", 0, 10, first::add);
		orders.getOrder("o1", second::add);
		assertTrue(first.poll(10, TimeUnit.SECONDS).getResponseBody().contains("\"count\":5"));
		assertEquals("o1", new JSONObject(second.poll(10, TimeUnit.SECONDS).getResponseBody()).getString("orderId"));
	}
}
