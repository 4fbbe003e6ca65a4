/*
 * Boots the app once in the chosen start state against the stub backend and prints the screen it
 * settles on, for a person to read.
 */
package com.brarorio.huizhang;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;

import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;

/**
 * The start command (see README): the host's part of running the app. It starts the stub backend,
 * points the app at it, starts the manifest's launcher with its Application, lets the splash run
 * out and prints the screen that shows with its visible texts. -Dstart.state=first (a new
 * install, the default), returning (the guide was seen) or user (a vendor signed in, mobile from
 * -Dstart.mobile).
 */
public class AppStart extends AppHarness {

	@Test
	public void start() throws Exception {
		String state = System.getProperty("start.state", "first");
		// Every state but first marks the guide as seen, so user is a returning install with a
		// session.
		if (!state.equals("first")) {
			PrefsUtils.setBooleanValue(RuntimeEnvironment.getApplication(), Constants.NOT_FIRST_RUN, true);
		}
		if (state.equals("user")) {
			// Signed in before the launcher starts, so the app starts with the session saved.
			signIn(System.getProperty("start.mobile", "13800000001"));
		}
		Activity screen = startFromLauncher();
		System.out.println("Stub backend: " + server.baseUrl());
		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : visibleTexts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}
}
