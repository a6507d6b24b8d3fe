/*
 * Shows a long-duration toast with the given text in the given context.
 */
package com.snail.demo.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast静态方法
 * 
 */
public class ToastUtils {

	public static void show(Context context,String content) {
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}
}
