/*
 * Reads this game's platform version, channel and platform id from JSON cache files on external
 * storage and keeps them in static fields. Each getter returns its cached value when it is
 * non-empty; otherwise loadFromFileList reads a file. A successful match fills all three fields at
 * once, so the other getters then skip the disk. Outside the HAND and OBOX environments, the
 * per-package list in snail_data_v1 is tried first, and the FreeStore file is used only when that
 * file cannot be read. A value that cannot be found comes back as an empty string.
 */
package com.tortetro.sdkcore.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.open.ChannelType;

/**
 * App FreeStore所写的Cache文件 读取 工具类
 */
public final class StoreFileUtil {
	/**
	 * App FreeStore所写的Cache文件路径 /sdcard/FreeStore/snail_data 其中包含FreeStore的私有的数据 ,其中我们关心的有
	 * 渠道,平台,平台版本号 等三项数据,因为要读取的值为JSON格式,所以此处特殊处理 .
	 */
	private static final String FREE_STORE_FILE_PATH = Environment.getExternalStorageDirectory()
			+ "/FreeStore/snail_data";

	/**
	 * Holds a JSON object whose "list" array has one entry per package, each carrying the three
	 * values plus CPackageName.
	 */
	private static final String SNAIL_FILE_PATH = Environment.getExternalStorageDirectory()
			+ "/snail/snail_data_v1";

	private static final String TAG = "StoreFileUtil";

	private static final String KEY_PLATFORM_VERSION = "CPlatformVersion";
	private static final String KEY_CHANNEL = "CChannel";
	private static final String KEY_PLATFORM_ID = "IPlatformId";
	private static final String KEY_PACKAGE_NAME = "CPackageName";

	/**
	 * Filled by whichever loader last parsed a file. An empty string means not loaded, so a value
	 * that is empty in the file is re-read from disk on every call.
	 */
	private static String platformVersion = "";
	private static String channel = "";
	private static String platformId = "";

	/**
	 * 获取平台版本号
	 * 
	 * @return String 平台版本号
	 */
	public static String getPlatformVersion() {
		return TextUtils.isEmpty(platformVersion) ? loadPlatformValue(KEY_PLATFORM_VERSION) : platformVersion;
	}

	/**
	 * <p>
	 * 获取渠道
	 * </p>
	 * 
	 * @return 渠道
	 */
	public static String getChannel() {
		return TextUtils.isEmpty(channel) ? loadPlatformValue(KEY_CHANNEL) : channel;
	}

	/**
	 * <p>
	 * 获取平台ID
	 * </p>
	 * 
	 * @return 平台ID
	 */
	public static String getPlatformId() {
		return TextUtils.isEmpty(platformId) ? loadPlatformValue(KEY_PLATFORM_ID) : platformId;
	}

	private static String loadPlatformValue(String key) {
		return loadFromFileList(key);
	}

	private static String loadFromFileList(String key) {
		// snail_data_v1文件无法读取时,使用snail_data
		boolean isHand = SdkConfig.ENVIRONMENT == ChannelType.HAND;
		boolean isOBox = SdkConfig.ENVIRONMENT == ChannelType.OBOX;
		// HAND、OBOX 环境下不读取snail_data_v1文件
		if (isHand || isOBox) {
			return loadFromFile(key);
		}
		String ret = "";
		String content = null;
		try {
			content = readFileAsString(SNAIL_FILE_PATH);
		} catch (IOException e1) {
			// Only an I/O failure falls back to the FreeStore file. A readable file that is empty,
			// fails to parse or has no entry for this package yields "" without any fallback.
			return loadFromFile(key);
		}

		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				// 获取json对象中的数组
				JSONArray jsonArray = jsonObject.getJSONArray("list");

				// The first entry whose CPackageName equals the running app's package name is
				// used. For example, a list entry {CPackageName: "a.b", CChannel: "12", ...} in
				// app a.b makes getChannel return "12" and caches the version and id from the same
				// entry. If the matching entry lacks a key, getString throws, and the catch below
				// leads to "".
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objItem = jsonArray.getJSONObject(i);
					if (objItem.getString(KEY_PACKAGE_NAME).equals
							(GameConfig.getInstance().getContext().getPackageName())) {
						Logger.d(TAG, objItem.toString());
						platformVersion = objItem.getString(KEY_PLATFORM_VERSION);
						channel = objItem.getString(KEY_CHANNEL);
						platformId = objItem.getString(KEY_PLATFORM_ID);

						if (KEY_PLATFORM_VERSION.equals(key)) {
							return platformVersion;
						} else if (KEY_CHANNEL.equals(key)) {
							return channel;
						} else if (KEY_PLATFORM_ID.equals(key)) {
							return platformId;
						}
					}
				}
			} catch (Exception e) {
				Log.w(TAG, "warn 3");
			}
		}
		return ret;
	}

	private static String loadFromFile(String key) {
		String content = "";
		try {
			content = readFileAsString(FREE_STORE_FILE_PATH);
		} catch (IOException e1) {
			Log.w(TAG, "warn 5");
		}

		if (!TextUtils.isEmpty(content)) {
			JSONObject json;
			try {
				// This file holds one flat JSON object with the three keys, not a per-package
				// list.
				json = new JSONObject(content);
				platformVersion = json.getString(KEY_PLATFORM_VERSION);
				channel = json.getString(KEY_CHANNEL);
				platformId = json.getString(KEY_PLATFORM_ID);

				if (KEY_PLATFORM_VERSION.equals(key)) {
					return platformVersion;
				} else if (KEY_CHANNEL.equals(key)) {
					return channel;
				} else if (KEY_PLATFORM_ID.equals(key)) {
					return platformId;
				}
			} catch (JSONException e) {
				Log.w(TAG, "warn 4");
			}
		}
		return "";
	}

	/**
	 * Writes the message bytes in the platform default charset, replacing the file's contents.
	 * Failures are only logged.
	 */
	private static void writeFileSdcard(String fileName, String message) {
		try {
			FileOutputStream fout = new FileOutputStream(fileName);
			byte[] bytes = message.getBytes();

			fout.write(bytes);
			fout.close();
		} catch (IOException e) {
			Log.w(TAG, "warn 6");
		}
	}

	static String readFileAsString(String filePath) throws IOException {
		FileInputStream fin = new FileInputStream(filePath);
		// Sizes the buffer from available(), fills it with a single read and decodes it as UTF-8.
		// A failure to open or read the file propagates to the caller as an IOException.
		byte[] buffer = new byte[fin.available()];
		fin.read(buffer);
		String res = EncodingUtils.getString(buffer, "UTF-8");
		fin.close();
		return res;
	}

}
