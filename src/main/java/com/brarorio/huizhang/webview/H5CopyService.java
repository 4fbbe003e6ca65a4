/*
 * Copies the "web" asset tree into the app data directory once, on a background thread, and then
 * stops the service. Each start command spawns a thread running CopyH5Runnable. The runnable skips
 * the copy when "h5_moved" is already true; otherwise it copies and sets the flag only on success,
 * which switches H5Constants.getH5Host to the copied pages. Either way it posts H5_COPY_DOWN to
 * h5Handler, which calls stopSelf. An exception while copying shows a toast and ends the process.
 */
package com.brarorio.huizhang.webview;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.log.MLog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class H5CopyService extends Service {
	private static final String TAG = H5CopyService.class.getSimpleName();

	public static final int H5_COPY_DOWN 		= 1;

	/**
	 * Set in onCreate and read by the runnable and the handler for preference and toast calls.
	 */
	private static Context mAppContext = null;

	private AssetManager mAssetManager;
	private File mAppDirectory;

 	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mAppContext = AppUtils.getAppContext();
		mAssetManager = mAppContext.getAssets();

	}
 	 
	@Override
 	public int onStartCommand(Intent intent, int flags, int startId) {
 		copyH5ToStorage();
 		return START_STICKY;
 	}

	private void copyH5ToStorage() {
		CopyH5Runnable copyH5 = new CopyH5Runnable(h5Handler);
		Thread thread = new Thread(copyH5);
		thread.start();
	}

	/**
	 * A Handler built without a Looper binds to the constructing thread, here the main thread, so
	 * stopSelf runs there rather than on the copy thread.
	 */
	Handler h5Handler = new Handler() {
 		
 		public void handleMessage(android.os.Message msg) {
 			switch (msg.what) {
 			case H5_COPY_DOWN:
				MLog.d(TAG, "===================H5 Copy Down moved=" + PrefsUtils.getBooleanValue(mAppContext, "h5_moved"));
 				H5CopyService.this.stopSelf();
 				break;
 			}
 			super.handleMessage(msg);
 		}
 	};

 	/**
     * A thread that copy WEB SRC
     */
    class CopyH5Runnable implements Runnable {

    	 private Handler handler;
    	 
         public CopyH5Runnable(Handler handler) {
             this.handler =handler;
        }
        
         @Override
         public void run() {
			 boolean moved = PrefsUtils.getBooleanValue(mAppContext, "h5_moved");
        	 MLog.d(TAG, "===================start move h5 moved=" + moved);
        	 if (!moved) {
 				try {
					boolean result = copyToSD("web");
 					// copyToSD returns false when no data directory is available, so the flag
 					// stays unset and the next start tries again.
 					if (result) {
 						PrefsUtils.setBooleanValue(mAppContext, "h5_moved", true);
 					}
 				} catch (Exception e) {
 					e.printStackTrace();
 					AppUtils.toastShort(mAppContext, R.string.storage_na_msg);
 					MobclickAgent.onKillProcess(mAppContext);
 					// Reporting the kill to UMeng before System.exit lets the analytics session
 					// close before the process ends.
 					System.exit(0);
 				}
 			}
        	 
             Message msg = handler.obtainMessage(H5_COPY_DOWN); 
             handler.sendMessage(msg);
         }        
    }
    
   

	/**
	 * Lists the entries of the folder and copies, through copy(folder + "/" + name), each entry
	 * whose bare name does not already exist directly under mAppDirectory. For a directory, copy
	 * calls back into this method, so nested folders are walked depth first.
	 */
	public boolean copyToSD(String folder) throws IOException {
		List<String> srcFiles = new ArrayList<String>();

		mAppDirectory = AppUtils.getDataDir();
		if (mAppDirectory == null) {
			return false;
		}
		MLog.d(TAG, "mAppDirectory=" + mAppDirectory);

		List<String> assets = getAssetsList(folder);

		for (String asset : assets) {
			 File file = new File(mAppDirectory, asset);
			 if(!file.exists()) {
				 srcFiles.add(asset);
			 }
		}

		for (String file : srcFiles) {
			copy(folder + "/" + file);
		}

		return true;
	}
	
	protected List<String> getAssetsList(String folder) throws IOException {
		List<String> files = new ArrayList<String>();
		String[] lists = mAssetManager.list(folder);
		// A null or empty listing yields an empty list, so nothing is copied for that folder.
		if (lists != null && lists.length > 0) {
			for (String file : lists) {
				MLog.d(TAG, "add " + "file=" + folder + "/" + file);
				files.add(file);
			}
		}
		return files;
	}

	
	protected void copy(String asset) throws IOException {
		MLog.d(TAG, "copy file:" + asset);
		String[] children = mAssetManager.list(asset);
		// An entry with no children is streamed as a file. Otherwise it is handled as a directory.
		if (children.length <= 0) {
			InputStream source = mAssetManager.open(new File(asset).getPath());
			File destinationFile = new File(mAppDirectory, asset);
			// Creates the parent directories first, for example data/web/sub for "web/sub/a.js",
			// so the output stream can open the file.
			destinationFile.getParentFile().mkdirs();
			OutputStream destination = new FileOutputStream(destinationFile);
			byte[] buffer = new byte[1024];
			int nread;
			while ((nread = source.read(buffer)) != -1) {
				// When a read returns zero bytes, a single-byte read forces progress, and end of
				// stream stops the loop.
				if (nread == 0) {
					nread = source.read();
					if (nread < 0) {
						break;
					}
					destination.write(nread);
					continue;
				}
				destination.write(buffer, 0, nread);
			}
			destination.close();
			source.close();
			try {
				// Pauses one second after every file, so 30 files add at least 30 seconds to the
				// background copy.
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// the asset is a directory, copy its contents
			copyToSD(asset);
		}
	}

}
