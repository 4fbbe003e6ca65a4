/*
 * Tests the app's upgrade path from the check to the install. UpgradeService is started at launch,
 * compares the installed versions with the release the test server offers, answers through a local
 * broadcast, and may open UpgradeDialogActivity, whose OK button starts DownloadAndInstallService.
 * The DownloadedFiles shadow reports a download as finished once the test has fetched the file
 * itself and sent the completion broadcast. A receiver registered before each test keeps the
 * latest check answer in lastCheck, which the tests wait on.
 */
package com.brarorio.huizhang.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.brarorio.huizhang.AppHarness;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;

@Config(shadows = UpgradeTest.DownloadedFiles.class)
public class UpgradeTest extends AppHarness {

	/** The system's download manager: a request's file is there once the test has fetched it. */
	@Implements(DownloadManager.class)
	public static class DownloadedFiles extends ShadowDownloadManager {
		@Implementation
		protected Cursor query(DownloadManager.Query query) {
			// Builds one cursor row per enqueued request, with the columns a download query reads.
			// A request counts as successful only when its destination file exists, and both byte
			// counts are that file's length, so a file not yet fetched reports 0 bytes and
			// running.
			MatrixCursor c = new MatrixCursor(new String[] { DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
					DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_LOCAL_URI,
					DownloadManager.COLUMN_LOCAL_FILENAME, DownloadManager.COLUMN_URI });
			// Ids are scanned from 0 up to the request count inclusive and gaps are skipped, so
			// the scan covers both a 0-based and a 1-based first id.
			for (long id = 0; id <= getRequestCount(); id++) {
				if (getRequest(id) == null) {
					continue;
				}
				ShadowRequest r = Shadow.extract(getRequest(id));
				File f = new File(r.getDestination().getPath());
				c.addRow(new Object[] { f.length(), f.length(), f.exists() ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_RUNNING,
						r.getDestination().toString(), f.getPath(), r.getUri().toString() });
			}
			return c;
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The last answer of a check, which the app broadcasts within itself. */
	private Intent lastCheck;

	@Before
	public void currentRelease() {
		// Before each test the server offers release 1.1.0 with web bundle 1, not forced.
		server.release("1.1.0", "1", false);
		// The receiver is registered with the local broadcast manager, so only the app's own
		// broadcasts of this action reach lastCheck.
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				lastCheck = intent;
			}
		}, new IntentFilter(Constants.ACTION_CHECK_VERSION_DOWN));
	}

	/** The intent of the next service of this type that the app started. */
	private static Intent startedService(Class<? extends Service> type) {
		Intent intent;
		// Services of other types that the app started are skipped, and every intent passed is
		// consumed; the method returns null when no intent of the type is left.
		do {
			intent = shadowOf(app()).getNextStartedService();
		} while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
		return intent;
	}

	/** Runs the upgrade check the app started, as the system would. */
	private static Service runUpgradeCheck() throws Exception {
		// Builds the service with the app's own start intent, then runs onCreate and one start
		// command, as the system would deliver it.
		return Robolectric.buildService(UpgradeService.class, startedService(UpgradeService.class)).create().startCommand(0, 1).get();
	}

	private UpgradeDialogActivity checkFromTheStart() throws Exception {
		PrefsUtils.setBooleanValue(app(), Constants.NOT_FIRST_RUN, true);
		signIn("13800000001");
		startFromLauncher();
		Service check = runUpgradeCheck();
		// The check answers through the broadcast, and the service is expected to have stopped
		// itself only after that answer has arrived.
		waitFor(() -> lastCheck != null);
		assertTrue("the check stops itself", shadowOf(check).isStoppedBySelf());
		// Returns the screen the check opened, or null when it opened none, as in the up-to-date
		// case.
		return (UpgradeDialogActivity) followStartedActivity();
	}

	@Test
	public void startFindsANewerAppAndOpensTheDialogWhichStartsTheDownload() throws Exception {
		UpgradeDialogActivity dialog = checkFromTheStart();
		assertEquals("app", lastCheck.getStringExtra("type"));
		assertTrue(((TextView) dialog.findViewById(R.id.txt_dialog_content)).getText().toString().contains("修复已知问题"));
		// onKeyDown returning true for back means the key is consumed and the dialog stays open.
		assertTrue("back does nothing", dialog.onKeyDown(KeyEvent.KEYCODE_BACK, null));

		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(dialog.isFinishing());
		Intent download = startedService(DownloadAndInstallService.class);
		assertEquals("app", download.getStringExtra("type"));
	}

	@Test
	public void cancelIsStoredUnlessTheUpgradeIsForced() throws Exception {
		// A forced release disables cancel; the second launch below, with an optional release,
		// shows that using cancel stores a time.
		server.release("1.1.0", "1", true);
		UpgradeDialogActivity forced = checkFromTheStart();
		assertFalse(forced.findViewById(R.id.btn_cancel).isEnabled());

		server.release("1.1.0", "1", false);
		startFromLauncher();
		runUpgradeCheck();
		// The second launch's dialog is started by the check, so the test waits until an activity
		// is queued.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		UpgradeDialogActivity optional = (UpgradeDialogActivity) followStartedActivity();
		optional.findViewById(R.id.btn_cancel).performClick();
		assertTrue(optional.isFinishing());
		// The stored cancel date is only checked to be positive, as any time set at cancel would
		// be.
		assertTrue(PrefsUtils.getLong(app(), Constants.UPGRADE_CANCEL_DATE) > 0);
	}

	@Test
	public void upToDateStillBroadcastsAndOpensNothing() throws Exception {
		// With the server's version equal to the installed one, the check opens no dialog. It
		// still broadcasts its answer, with no type and with the server's version info attached.
		server.release(AppUtils.getApplicationVersion(), "0", false);
		assertNull(checkFromTheStart());
		Intent done = lastCheck;
		assertNull(done.getStringExtra("type"));
		assertEquals(AppUtils.getApplicationVersion(), ((VersionRsp) done.getSerializableExtra(Constants.EXTRAS_UPGRADE_INFO)).getAppVersion());
	}

	@Test
	public void versionRules() {
		// A newer app release wins over everything, compared part by part, so 1.10.0 beats 1.9.5
		// and "1.10" equals "1.10.0". Only when the app is current does a higher web bundle number
		// give h5, and an empty recorded bundle counts as older than any. An installed app newer
		// than the release, or no answer at all, gives null.
		VersionRsp info = new VersionRsp();
		info.setAppVersion("1.10.0");
		info.setH5Version("3");
		assertEquals("app", UpgradeService.upgradeType("1.9.5", "3", info));
		assertEquals("a newer app goes first", "app", UpgradeService.upgradeType("1.2", "1", info));
		assertEquals("h5", UpgradeService.upgradeType("1.10", "2", info));
		assertEquals("no web bundle recorded counts as the oldest", "h5", UpgradeService.upgradeType("1.10.0", "", info));
		assertNull(UpgradeService.upgradeType("1.10.0", "3", info));
		assertNull("an older release is no upgrade", UpgradeService.upgradeType("2.0", "4", info));
		assertNull("no answer, no upgrade", UpgradeService.upgradeType("1.0", "1", null));
	}

	private DownloadAndInstallService download(String type) throws Exception {
		// This release carries web bundle 2, which the h5 test expects to find recorded after
		// unzipping.
		server.release("1.1.0", "2", false);
		// The service gets the same version info the app would receive, read from the test
		// server's version endpoint.
		VersionRsp info = com.alibaba.fastjson.JSON.parseObject(
				new String(new URL(server.baseUrl() + "loginservice/version").openStream().readAllBytes(), "UTF-8"), VersionRsp.class);
		Intent intent = new Intent(app(), DownloadAndInstallService.class).putExtra("type", type).putExtra("upgrade_info", info);
		DownloadAndInstallService service = Robolectric.buildService(DownloadAndInstallService.class, intent).create().startCommand(0, 1).get();
		DownloadManager dm = (DownloadManager) app().getSystemService(android.content.Context.DOWNLOAD_SERVICE);
		// The service keeps its download id in preferences; the shadow's request for that id gives
		// the source URL and the destination that the test fetches by hand.
		long id = PrefsUtils.getLong(app(), Constants.DOWNLOAD_ID);
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(((ShadowDownloadManager) Shadow.extract(dm)).getRequest(id));
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			File dest = new File(request.getDestination().getPath());
			// The destination folder may not exist yet, so it is created before copying, and an
			// existing file is replaced.
			dest.getParentFile().mkdirs();
			Files.copy(in, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The completion broadcast carries the id so that the service can match it to its
		// download; idle then lets the service act on it.
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		return service;
	}

	@Test
	public void downloadedAppOpensTheInstaller() throws Exception {
		DownloadAndInstallService service = download("app");
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer is started as a view of the downloaded package file, typed as an APK.
		assertTrue(install.getData().toString().endsWith("app.apk"));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void downloadedWebBundleIsUnzippedIntoTheDataFolder() throws Exception {
		download("h5");
		// The web bundle is unzipped under the data folder's web directory, and its version and
		// the moved flag are recorded in preferences.
		assertTrue(new File(AppUtils.getDataDir(), "web/index.html").exists());
		assertEquals("2", PrefsUtils.getString(app(), Constants.H5_PRE_VERSION));
		assertTrue(PrefsUtils.getBooleanValue(app(), Constants.H5_MOVED));
	}

	@Test
	public void downloadServiceWithoutItsRequestStops() throws Exception {
		// Restarted by the system after its process died (sticky, so with no intent), or started with no extras.
		DownloadAndInstallService restarted = Robolectric.buildService(DownloadAndInstallService.class).create().get();
		// A null intent with the retry flag is how a sticky service is restarted; in that case,
		// and with a bare intent, the service stops itself.
		restarted.onStartCommand(null, Service.START_FLAG_RETRY, 1);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
		assertTrue(shadowOf(Robolectric.buildService(DownloadAndInstallService.class).create().startCommand(0, 1).get()).isStoppedBySelf());
	}
}
