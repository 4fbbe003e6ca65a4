/*
 * Robolectric tests of the web view inside the order-list fragment and of the in-app browser
 * activity. The first test attaches InquiryFragment to bare FragmentActivity hosts through
 * orderList, then calls the view's WebViewClient by hand. It checks the request headers, the user
 * agent, that the finished URL is saved, and which Intent each link scheme becomes. nextStarted
 * takes intents from the application-wide started-activity queue in order. The second test
 * launches WebBrowserActivity, fakes page callbacks and history on the shadow, and checks the
 * progress dialog and the back, forward and refresh buttons.
 */
package com.brarorio.huizhang.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.brarorio.huizhang.AppHarness;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.inquiry.InquiryFragment;
import com.brarorio.huizhang.order.OrderActivity;

public class WebBrowserTest extends AppHarness {

	@Test
	public void orderListLinksGoToDialerOrderScreenAndBrowser() throws Exception {
		// Logged out, the list loads with no token; then that screen closes.
		ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class).setup();
		// No user is signed in yet, so an empty header map means the list request carries no token
		// header.
		WebView out = orderList(first.get());
		assertTrue(shadowOf(out).getLastAdditionalHttpHeaders().isEmpty());
		assertTrue(out.getSettings().getUserAgentString().endsWith(";)"));
		first.pause().stop().destroy();

		signIn("13800000001");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WebView list = orderList(host);
		assertFalse(list.getSettings().getAllowUniversalAccessFromFileURLs());
		// The shadow WebView loads nothing, so the test plays the engine's part by calling the
		// client's callbacks directly.
		android.webkit.WebViewClient client = shadowOf(list).getWebViewClient();
		String listUrl = H5Constants.get_ORDER_LIST() + "?status=NEW";
		// The query is kept. The preference must hold the whole URL, "?status=NEW" included.
		client.onPageFinished(list, listUrl);
		assertEquals(listUrl, PrefsUtils.getString(host, "orderListUrl"));

		// A true return means the view does not load the URL itself; the app starts an activity
		// instead, and the next lines read that activity from the queue.
		assertTrue(client.shouldOverrideUrlLoading(list, "tel:4000000000"));
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		// A link under the local assets host becomes ORDER_DETAIL plus the same "?orderId=1"
		// query, opened in OrderActivity. The pending transition on host shows that host started
		// it, not the application context.
		assertTrue(client.shouldOverrideUrlLoading(list, H5Constants.LOCAL_URL_HOST_ASSETS + "/order-detail/?orderId=1"));
		Intent order = nextStarted();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(H5Constants.get_ORDER_DETAIL() + "?orderId=1", order.getStringExtra("url"));
		assertEquals("opened from this screen", R.anim.slide_in_right, shadowOf(host).getPendingTransitionEnterAnimationResourceId());

		String secure = "https://example.com/guide.html";
		// Outside https pages are also taken out of the list view and passed on as the "url"
		// extra.
		assertTrue(client.shouldOverrideUrlLoading(list, secure));
		assertEquals(secure, nextStarted().getStringExtra("url"));
		assertTrue(client.shouldOverrideUrlLoading(list, "mailto:service@example.com"));
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:service@example.com", mail.getDataString());

		// The title parameter is percent-encoded. The next screen must show it decoded in its
		// title bar.
		String page = server.baseUrl() + "files/guide.html?title=%E6%8C%87%E5%8D%97";
		assertTrue(client.shouldOverrideUrlLoading(list, page));
		WebBrowserActivity browser = (WebBrowserActivity) followStartedActivity();
		WebView web = (WebView) browser.findViewById(R.id.webView);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertEquals("指南", ((TextView) browser.findViewById(R.id.txt_title_bar)).getText().toString());
	}

	@Test
	public void browserShowsProgressPerPageAndSteps() throws Exception {
		String first = server.baseUrl() + "files/a.html";
		String second = server.baseUrl() + "files/b.html";
		WebBrowserActivity browser = launch(WebBrowserActivity.class,
				ActivityFactory.getActivity(ActivityFactory.WEB_BROWSER_ACTIVITY).putExtra("url", first));
		WebView web = (WebView) browser.findViewById(R.id.webView);
		ShadowWebView shadow = shadowOf(web);
		android.webkit.WebViewClient client = shadow.getWebViewClient();

		// Links load inside this view, each page behind a progress dialog.
		assertFalse(client.shouldOverrideUrlLoading(web, second));
		client.onPageStarted(web, second, null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// History is pushed before onPageFinished because the buttons take their state at page
		// finish: back enabled with two entries, forward disabled at the newest one.
		shadow.pushEntryToHistory(first);
		shadow.pushEntryToHistory(second);
		client.onPageFinished(web, second);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(browser.findViewById(R.id.btn_back).isEnabled());
		assertFalse(browser.findViewById(R.id.btn_forward).isEnabled());

		browser.findViewById(R.id.btn_back).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		// After goBack the shadow's history index moves back one, so forward becomes enabled.
		assertTrue(browser.findViewById(R.id.btn_forward).isEnabled());
		browser.findViewById(R.id.btn_forward).performClick();
		assertEquals(1, shadow.getGoForwardInvocations());
		browser.findViewById(R.id.btn_refresh).performClick();
		assertEquals(1, shadow.getReloadInvocations());
	}

	/**
	 * executePendingTransactions makes the commit run now, so the fragment's WebView exists before
	 * findViewById.
	 */
	private static WebView orderList(FragmentActivity host) {
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new InquiryFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return (WebView) host.findViewById(R.id.webView);
	}

	/**
	 * Each call takes one intent off the shared queue, so calls must follow the order in which
	 * activities were started.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
