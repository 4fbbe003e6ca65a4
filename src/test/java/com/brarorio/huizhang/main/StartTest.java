/*
 * Checks what the launcher opens: the guide on a new install, then login, and for a saved user the
 * main screen with its four tabs and the orders tab first.
 */
package com.brarorio.huizhang.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brarorio.huizhang.AppHarness;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.login.LoginActivity;
import com.brarorio.huizhang.order.OrderFragment;
import com.brarorio.huizhang.wode.WodeFragment;

public class StartTest extends AppHarness {

	@Test
	public void newInstallSeesTheGuideThenLogin() throws Exception {
		Activity guide = startFromLauncher();
		assertEquals(GuideActivity.class, guide.getClass());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		// The start button is used from the guide's last page.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		guide.findViewById(R.id.btn_guide_start).performClick();
		assertEquals(LoginActivity.class, followStartedActivity().getClass());
		assertTrue(guide.isFinishing());

		// The guide shows once: the next start goes straight to login.
		assertEquals(LoginActivity.class, startFromLauncher().getClass());
	}

	@Test
	public void savedUserReachesTheMainScreenWithItsTabs() throws Exception {
		// With the guide marked as seen and a user signed in, the launcher goes to the main
		// screen.
		PrefsUtils.setBooleanValue(RuntimeEnvironment.getApplication(), Constants.NOT_FIRST_RUN, true);
		signIn("13800000001");
		MainActivity main = (MainActivity) startFromLauncher();
		for (int id : new int[] { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4 }) {
			assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
		}
		// The orders tab is the one shown at start.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof OrderFragment);
		main.findViewById(R.id.tab4).performClick();
		idle();
		// The me tab shows WodeFragment.
		assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof WodeFragment && f.isVisible()));
		// The start checks for an upgrade.
		assertEquals("com.brarorio.huizhang.upgrade.UpgradeService",
				shadowOf(main).getNextStartedService().getComponent().getClassName());
	}
}
