/*
 * Reads a platform version, channel id and platform id from a JSON text file under external
 * storage. The file text and each value are cached in static fields; the file is read again only
 * while the cached text is empty. Every getter returns its cached value when non-empty and
 * otherwise calls getData, which parses the text and fills the matching cache. Read and parse
 * failures are logged and give "", and writeFileSdcard writes a string to any path.
 */
package com.snail.sdk.core.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * 商店数据交互文件SnailData读写类
 */
public class StoreFileUtil {

	private static final String TAG = "StoreFileUtil";

    /**
    * snail_store 数据
    */
	private static final String SDDATA_FILE_NAME = Environment.getExternalStorageDirectory() 
			+ "/FreeStore/snail_data";
	private static final String KEY_PLATFORM_VERSION = "CPlatformVersion";/** 平台版本号 **/
	private static final String KEY_CHANNEL_ID = "CChannel";/** 渠道ID **/
	private static final String KEY_PLATFORM_ID = "IPlatformId";/** 平台ID **/
	
	/**
	 * Raw file text; it stays empty after a failed or empty read, so the next getData tries the
	 * file again.
	 */
	private static String JSData = "";

    /**
     * 获取平台版本号
     * @return
     */
	public static String getPlatformVersion(){
	    // Only a non-empty value counts as cached, so a key stored as "" is parsed from the text
	    // again on every call.
	    if(!TextUtils.isEmpty(platformVersion))
	        return platformVersion;
		return getData(KEY_PLATFORM_VERSION);
	}

    /**
     * 获取渠道ID
     * @return
     */
    public static String getChannel() {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        return getData(KEY_CHANNEL_ID);
    }

    /**
     * 获取平台ID
     * @return
     */
    public static String getPlatformId() {
        if (!TextUtils.isEmpty(platformId)) {
            return platformId;
        }
        return getData(KEY_PLATFORM_ID);
    }

    /**
     * Written only by getData, and only for the three known keys.
     */
    private static String platformVersion = "";
    private static String channel = "";
    private static String platformId = "";

	/**
	 * 获取数据
	 * @return
	 */
	private static String getData (String key) {
		String data = "";
		if (TextUtils.isEmpty(JSData)) {
			JSData = readFileSdcard(SDDATA_FILE_NAME); //获取snail_data数据
		}
		if (!TextUtils.isEmpty(JSData)) {
			try {
				JSONObject obj = new JSONObject(JSData);
				// A missing key throws JSONException, which is logged and returns "". Example: for
				// file text {"CChannel":"12"}, getChannel returns and caches "12", while
				// getPlatformId returns "".
				data = obj.getString(key);
                if(KEY_PLATFORM_VERSION.equals(key))
                    platformVersion = data;
                else if(KEY_CHANNEL_ID.equals(key))
                    channel = data;
                else if(KEY_PLATFORM_ID.equals(key))
                    platformId = data;
            } catch (Exception e) {
				LogUtil.w(TAG, e);
			}
		}
		return data;
	}
	/**
	 * 将字符串写入到文本文件中
	 */
	public static void writeFileSdcard(String fileName, String message) {
		try {
			// Replaces any existing content; the bytes use the platform default charset.
			FileOutputStream fout = new FileOutputStream(fileName);
			byte[] bytes = message.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			LogUtil.w(TAG, e);
		}
	}

	/**
	 * 读取文本文件中的内容
	 */
	private static String readFileSdcard(String fileName) {
		String res = "";
		try {
			FileInputStream fin = new FileInputStream(fileName);
			int length = fin.available();
			// The buffer is sized from available(), filled by one read and decoded as UTF-8.
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			LogUtil.w(TAG, e);
		}
		return res;
	}
}
