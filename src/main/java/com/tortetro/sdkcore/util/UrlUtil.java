/*
 * Extracts a file extension from a URL.
 */
package com.tortetro.sdkcore.util;

/**
 * Parts of a URL.
 */
public final class UrlUtil {

	/**
	 * The extension of the URL's file with its dot (".png"), or "" when it has none.
	 */
	public static String getFileSuffix(String url) {
		// Query and fragment go first, then the directories, so "a/b.tar.gz?x=1" gives ".gz" and a
		// dot in a directory name is ignored.
		String path = url.replaceFirst("[?#].*", "");
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}
}
