// Stand-in for the Easemob chat SDK (no registry serves it): whether the app is in the foreground.
package com.easemob.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The first call registers activity lifecycle tracking on the Application (ETHXSDKHelper.onInit
 * makes that call at start-up). From the first lifecycle event on, the app is in the foreground
 * while one of its activities is resumed; before any event is seen the answer is the process
 * importance that ActivityManager reports.
 */
public class EasyUtils {
	private static WeakReference<Application> sTracked = new WeakReference<Application>(null);
	private static final Set<Activity> sResumed = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
	private static boolean sSeenEvent;

	public static boolean isAppRunningForeground(Context context) {
		synchronized (EasyUtils.class) {
			Context app = context.getApplicationContext();
			if (app instanceof Application && sTracked.get() != app) {
				sTracked = new WeakReference<Application>((Application) app);
				sResumed.clear();
				sSeenEvent = false;
				((Application) app).registerActivityLifecycleCallbacks(new Tracker((Application) app));
			}
			if (sSeenEvent) {
				return !sResumed.isEmpty();
			}
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				if (context.getPackageName().equals(p.processName)) {
					return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	private static class Tracker implements Application.ActivityLifecycleCallbacks {
		private final WeakReference<Application> app;

		Tracker(Application app) {
			this.app = new WeakReference<Application>(app);
		}

		private boolean current() {
			return app.get() != null && app.get() == sTracked.get();
		}

		@Override
		public void onActivityResumed(Activity activity) {
			synchronized (EasyUtils.class) {
				if (current()) {
					sSeenEvent = true;
					sResumed.add(activity);
				}
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			synchronized (EasyUtils.class) {
				if (current()) {
					sSeenEvent = true;
					sResumed.remove(activity);
				}
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
