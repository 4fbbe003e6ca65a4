/*
 * A content provider for MediaStore's authority backed by a list of files. add registers a file
 * and returns an images URI carrying its position, and file maps such a URI back. query answers
 * the file's path, and call registers the path given as arg.
 */
package com.brarorio.huizhang;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * The device's media store, as far as the app and the camera use it: files get a content: URI
 * (Android 15 has the file: output of a camera intent scanned, for an app targeting below R),
 * whose DATA column is the file's path.
 */
public class MediaStoreProvider extends ContentProvider {
	/**
	 * Static, so URIs stay valid across the several provider instances a test sets up.
	 */
	private static final List<File> FILES = new ArrayList<>();

	public static synchronized Uri add(File file) {
		FILES.add(file);
		// The id is 1-based: the third file added gets id 3, and file subtracts 1.
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FILES.size());
	}

	public static synchronized File file(Uri uri) {
		// An id never handed out throws IndexOutOfBoundsException.
		return FILES.get((int) ContentUris.parseId(uri) - 1);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		// Projection and selection are ignored; the cursor always has one row.
		cursor.addRow(new Object[] { file(uri).getPath() });
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
