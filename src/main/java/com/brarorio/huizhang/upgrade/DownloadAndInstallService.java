/*
 * Background service that downloads an app package or an H5 zip through the system DownloadManager
 * and acts on completion. onStartCommand reads the VersionRsp and type extras, registers a
 * completion receiver and enqueues the download, keeping its id. When the matching completion
 * broadcast arrives, the receiver calls installApp to launch the package installer or installH5 to
 * unzip into the data directory, and either path stops the service.
 */
package com.brarorio.huizhang.upgrade;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.log.MLog;
import com.brarorio.utils.file.FileHelper;

/**
 * download apk or h5
 * */
public class DownloadAndInstallService extends Service {
	private static final String TAG = DownloadAndInstallService.class
			.getSimpleName();
	private DownloadManager mDownloadManager;
	/**
	 * Id of the download this service enqueued, -1 until download runs; the receiver acts only on
	 * the broadcast carrying this id.
	 */
	private long mDownloadId = -1;
	/**
	 * Holds "app" or "h5" from the start intent, which picks the URL, the accepted extension and
	 * which install path runs on completion.
	 */
	private String mType;
	private Context mContext;
	private VersionRsp mVersionRsp = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MLog.d(TAG, "onCreate()");
		mContext = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent, as on a sticky restart, leaves the type null, which ends in stopSelf
		// below.
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras != null) {
			mVersionRsp = (VersionRsp) extras.getSerializable("upgrade_info");
			mType = extras.getString("type");
		}

		mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		IntentFilter filter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(mReceiver, filter);

		if ("app".equals(mType)) {
			String url = mVersionRsp.getAppDownloadUrl();
			// An app URL must start with http and end with apk, e.g. one ending in "/pkg/new.apk";
			// anything else stops the service without downloading.
			if (url.endsWith("apk") && url.startsWith("http")) {
				download(url);
			} else {
				stopSelf();
			}
		} else if ("h5".equals(mType)) {
			String url = mVersionRsp.getH5DownloadUrl();
			if (url.endsWith("zip")) {
				download(url);
			} else {
				stopSelf();
			}
		} else {
			stopSelf();
		}
		return START_STICKY;
	}

	private void download(String url) {
		Uri uri = Uri.parse(url);
		// The file name is the text after the last slash: a URL ending in "/files/web.zip" is
		// saved as web.zip in the app's external Downloads directory.
		String fileName = url.substring(url.lastIndexOf('/') + 1);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setTitle(mContext.getResources().getString(R.string.app_name));

		request.setDestinationInExternalFilesDir(this,
				Environment.DIRECTORY_DOWNLOADS, fileName);

		mDownloadId = mDownloadManager.enqueue(request);
		PrefsUtils.putLong(mContext, "download.id", mDownloadId);
	}

	private void installH5() {
		String result[] = getBytesAndStatus(mDownloadId);
		// The status column is compared as text. When no row was found the status is "", so
		// nothing is unpacked, but the service still stops.
		if (result[2].endsWith(String.valueOf(DownloadManager.STATUS_SUCCESSFUL))) {
			String path = AppUtils.getDataDir() + "/web/";
			MLog.d(TAG, "unzip path=" + path);
			// Index 4 is the local file path. The zip is extracted under the data directory's web
			// folder, and only after that are the H5 version and the H5_MOVED flag recorded.
			FileHelper.unZip(result[4], path);
			PrefsUtils.putString(mContext, Constants.H5_PRE_VERSION, mVersionRsp.getH5Version());
			PrefsUtils.setBooleanValue(mContext, Constants.H5_MOVED, true);
		}
		stopSelf();

	}

	private void installApp() {
		String result[] = getBytesAndStatus(mDownloadId);
		if (result[2].endsWith(String.valueOf(DownloadManager.STATUS_SUCCESSFUL))) {
			Intent intentInstall = new Intent(Intent.ACTION_VIEW);
			intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Index 3 is the downloaded file's local URI, which is handed to the installer with
			// the package-archive MIME type.
			intentInstall.setDataAndType(Uri.parse(result[3]),
					"application/vnd.android.package-archive");
			mContext.startActivity(intentInstall);
		}
		stopSelf();
	}

	/*
	 * 0: current bytes 1: total bytes 2:status 3:localUri 4:path
	 * */

	public String[] getBytesAndStatus(long downloadId) {
		// Every slot starts as "", so callers get five strings even when the query finds no row.
		String[] bytesAndStatus = new String[] { "", "", "", "", "" };
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
		Cursor c = null;
		try {
			c = mDownloadManager.query(query);
			if (c != null && c.moveToFirst()) {
				bytesAndStatus[0] = String.valueOf(c.getInt(c
						.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
				bytesAndStatus[1] = String.valueOf(c.getInt(c
						.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
				bytesAndStatus[2] = String.valueOf(c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS)));
				bytesAndStatus[3] = c.getString(c
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				bytesAndStatus[4] = c.getString(c
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));

				String localFileName = c.getString(c
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
				String localUri = c.getString(c
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

				String uri = c.getString(c
						.getColumnIndex(DownloadManager.COLUMN_URI));
				MLog.i(TAG, "sofar=" + bytesAndStatus[0] + ",size="
						+ bytesAndStatus[1] + ",status=" + bytesAndStatus[2]
						+ ",localfilename=" + localFileName + ",localUri="
						+ localUri + ",uri=" + uri);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bytesAndStatus;
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long reference = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// Completion broadcasts for downloads other than the one this service enqueued are
			// ignored.
			if (mDownloadId == reference) {
				MLog.i(TAG, "download complete!");
				if (mType.equals("app")) {
					installApp();
				} else {
					installH5();
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onStartCommand.
		unregisterReceiver(mReceiver);
	}
}
