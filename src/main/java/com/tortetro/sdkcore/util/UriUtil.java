/*
 * Resolves a Uri to a filesystem path: file Uris give their path directly, and any other Uri is
 * queried through the ContentResolver for the media DATA column.
 */
package com.tortetro.sdkcore.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file behind a picked content Uri.
 */
public final class UriUtil {

	/**
	 * The file path of a file Uri, or the media DATA column of a content Uri; null when unknown.
	 */
	public static String getPath(Context context, Uri uri) {
		// The comparison is on the literal, so a Uri with no scheme falls through to the query
		// instead of failing here.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row is read and an empty result gives null; getColumnIndexOrThrow
			// throws if the provider has no such column.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(projection[0])) : null;
		} finally {
			// Closing in finally releases the cursor even when the column lookup throws.
			cursor.close();
		}
	}
}
