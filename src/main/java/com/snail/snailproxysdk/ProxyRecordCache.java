/*
 * Keeps a newest-first list of at most ten saved title/content pairs, stored as a hex string under
 * a name built from the package. That string is encrypted twice with AES. The constructor builds a
 * 16-character key from the IMEI and then loads the list. putEntry and removeEntry change the list
 * in memory and write it back at once. getInstance creates one shared instance lazily.
 */
package com.snail.snailproxysdk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.tortetro.sdkcore.model.PayInfo;
import com.tortetro.sdkcore.util.CryptoUtils;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.PrefsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProxyRecordCache {
	
	/**
	 * The list is ordered newest first, because putEntry always inserts at index 0.
	 */
	public List<PayInfo> entries;

	public static ProxyRecordCache instance;
	
	public String aesKey;

	public ProxyRecordCache() {
	}

	public static void disableFreeFlow(Context context, String f) {
		Logger.d("TAG","CMS FreeFlow is false");

	}

	public static ProxyRecordCache getInstance(Context context) {
		if (instance == null) {
			instance = new ProxyRecordCache(context);
		}
		return instance;
	}
	
	private static synchronized void clearInstance() {
		if (instance != null) {
			instance = null;
		}
	}
	

	public ProxyRecordCache(Context context) {
		aesKey = DeviceInfo2.getIMEICode(context);
		if (TextUtils.isEmpty(aesKey)) {
			// This fixed key is used when the IMEI is empty. It is also the inner key used on
			// every save and load.
			aesKey = "AES_KEY_16_CHARS";
		}
		// pad a short device key to 16 characters
		if (aesKey.length() <= 16) {
			// A 15-digit IMEI gets one "a" appended. A key longer than 16 characters is kept
			// unchanged.
			while (aesKey.length() < 16) {
				aesKey += "a";
			}
		}

		entries = new ArrayList<PayInfo>();
		loadEntries(context);
	}

	private void loadEntries(Context context) {

		String fileName = getCacheFileName(context);

		// A null or empty result means nothing has been saved yet, so the list stays empty.
		String json = PrefsStore.getString(fileName, null);

		if (!TextUtils.isEmpty(json)) {
			{
				try {
					// The layers come off in the reverse order of saveEntries: the device key
					// first, then the fixed key. If the key no longer matches or the data is
					// damaged, the exception is printed and entries stays as it was.
					json = CryptoUtils.aesDecryptHex(json, aesKey);
					json = CryptoUtils.aesDecryptHex(json, "AES_KEY_16_CHARS");
					JSONArray ja = new JSONArray(json);
					entries.clear();
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jsonObject = ja.getJSONObject(i);
						PayInfo entry = new PayInfo();
						entry.title = jsonObject.getString("a");
						// optString gives an empty string when content is missing, while a missing
						// title throws and stops the load.
						entry.content = jsonObject.optString("p");
						entries.add(entry);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public List<PayInfo> getEntries() {
		return entries;
	}

	/**
	 * title must not be null, because title.equals is called on it. A matching entry is moved to
	 * the front and reused, otherwise a new entry goes there, so titles are never duplicated. The
	 * list is then saved, which trims it to ten.
	 */
	public void putEntry(Context context, String title, String content) {
		PayInfo existEntry = null;
		for (int i = 0; i < entries.size(); i++) {
			if (title.equals(entries.get(i).title)) {
				existEntry = entries.remove(i);
				break;
			}
		}
		if (existEntry == null) {
			existEntry = new PayInfo();
		}
		existEntry.title = title;
		existEntry.content = content;
		entries.add(0, existEntry);

		saveEntries(context);
	}
	
	 /**
	  * Returns the content of the first entry with this title, or an empty string if there is
	  * none.
	  */
	 public String getValue(String title)
	  {
	    String value = "";
	    for (int i = 0; i < entries.size(); i++) {
	      if (title.equals(entries.get(i).title)) {
	        value = entries.get(i).content;
	        break;
	      }
	    }
	    return value;
	  }

	public void removeEntry(Context context, String title) {
		for (int i = 0; i < entries.size(); i++) {
			if (title.equals(entries.get(i).title)) {
				entries.remove(i);
				break;
			}
		}
		// The list is saved even when no entry matched the title.
		saveEntries(context);
	}

	private void saveEntries(Context context) {
		try {
			JSONArray ja = new JSONArray();
			for (int i = 0; i < entries.size(); i++) {
				// Entries past index 9 are removed from the list itself, and i-- keeps the loop in
				// step after each removal. For example, 12 entries become 10, both on disk and in
				// memory.
				if (i >= 10) {
					entries.remove(i--);
				} else {
					try {
						PayInfo entry = entries.get(i);
						JSONObject jo = new JSONObject();
						jo.put("a", entry.title);
						jo.put("p", entry.content);
						ja.put(jo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			String json = ja.toString();
			// The fixed key is applied first and the device key second. loadEntries depends on
			// this order.
			json = CryptoUtils.aesEncryptHex(json, "AES_KEY_16_CHARS");
			json = CryptoUtils.aesEncryptHex(json, aesKey);

			String fileName = getCacheFileName(context);
			// The file is written only when external storage is mounted. Otherwise the change
			// exists in memory only.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File fp = PrefsStore.getFile(fileName);
				fp.getParentFile().mkdirs();
				
				if (!fp.exists()) {
					try {
						fp.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				try (FileOutputStream fos = new FileOutputStream(fp)) {
					fos.write(json.getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For a package named com.example.game this gives com.example.game_p_n_array.
	 */
	public static String getCacheFileName(Context context) {
		return context.getPackageName() + "_p_n_array";
	}
}
