/*
 * Extracts a zip archive entry by entry, creating folders as it goes. Any exception is logged and
 * reported as false, so the caller only learns whether the whole unpack finished.
 */
package com.brarorio.utils.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.brarorio.log.MLog;

/**
 * File helpers.
 */
public class FileHelper {
	private static final String TAG = FileHelper.class.getSimpleName();

	/** Unpacks a zip file into destDir. */
	public static boolean unZip(String zipPath, String destDir) {
		try {
			File dest = new File(destDir);
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
			ZipEntry entry;
			byte[] buf = new byte[8192];
			while ((entry = zin.getNextEntry()) != null) {
				// Entry paths are resolved under destDir, keeping the archive's folder layout.
				File out = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Archives may list files without separate folder entries, so the parent folders
				// are created here too.
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				int n;
				// read returns -1 at the end of the current entry, so this loop copies that one
				// entry only.
				while ((n = zin.read(buf)) > 0) {
					os.write(buf, 0, n);
				}
				os.close();
			}
			zin.close();
			// true only when every entry was written. After a failure, the files already written
			// stay on disk.
			return true;
		} catch (Exception e) {
			MLog.e(TAG, e);
			return false;
		}
	}
}
