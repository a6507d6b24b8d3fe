/*
 * Stand-in for com.cundong.utils.PatchUtils, a JNI wrapper around bspatch (its native library cannot load
 * here): the same BSDIFF40 patch applied in Java by jbsdiff (io.sigpipe:jbsdiff).
 */
package com.cundong.utils;

import android.util.Log;

import io.sigpipe.jbsdiff.ui.FileUI;

import java.io.File;

public class PatchUtils {

	/**
	 * Builds newApkPath from oldApkPath and the patch; 0 on success, -1 when the patch cannot be applied.
	 */
	public static int patch(String oldApkPath, String newApkPath, String patchPath) {
		try {
			FileUI.patch(new File(oldApkPath), new File(newApkPath), new File(patchPath));
			return 0;
		} catch (Exception e) {
			Log.w("PatchUtils", "patch failed", e);
			return -1;
		}
	}
}
