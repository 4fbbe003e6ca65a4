/*
 * Launches the main screen and checks that it starts H5CopyService, which copies the web pages,
 * sets the h5_moved flag and stops itself. Page URLs from H5Constants point at the assets host
 * before the copy and at the copy's local web/index.html path after it.
 */
package com.brarorio.huizhang.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;

import com.brarorio.huizhang.AppHarness;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.main.MainActivity;

public class H5CopyServiceTest extends AppHarness {

	@Test
	public void mainScreenCopiesTheWebPagesOnceThenPagesLoadFromTheCopy() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		signIn("13800000001");
		assertEquals(H5Constants.LOCAL_URL_HOST_ASSETS + H5Constants.WODE, H5Constants.get_WODE());
		launch(MainActivity.class, ActivityFactory.getActivity(ActivityFactory.MAIN_ACTIVITY));
		Intent copy;
		// Other services may start with the main screen, so intents are taken until the copy
		// service's appears; if it is missing, the loop fails on a null intent.
		do {
			copy = shadowOf(app).getNextStartedService();
		} while (!copy.getComponent().getClassName().equals(H5CopyService.class.getName()));

		final H5CopyService service = Robolectric.buildService(H5CopyService.class, copy).create().get();
		service.onStartCommand(copy, 0, 1);
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertTrue(PrefsUtils.getBooleanValue(app, "h5_moved"));
		assertTrue(H5Constants.LOCAL_URL_HOST_SD.endsWith("/web/index.html#"));
		assertEquals(H5Constants.LOCAL_URL_HOST_SD + H5Constants.WODE, H5Constants.get_WODE());
	}
}
