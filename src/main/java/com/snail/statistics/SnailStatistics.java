/*
 * Builds pipe-separated device and app details and sends statistics events through a Volley
 * request queue, storing failed sends through DBManager so commitAllData can send stored rows
 * again later. initUserAgent builds a user-agent template once, keeps it in default
 * SharedPreferences and in the static useragent field, and getUserAgent later fills its
 * placeholders with channel, network type and address id. Events that need an address id wait in
 * the static lists until getAddressId's lookup succeeds or fails, and either outcome flushes that
 * queue through commitOneEvent. All state is static and shared by every caller, and database
 * writes run on new short-lived threads.
 */
package com.snail.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.snail.statistics.db.DBManager;
import com.snail.statistics.model.DBModel;
import com.snail.statistics.model.RequestTemp;
import com.snail.statistics.util.DBModelRequest;
import com.snail.statistics.util.SnailStaticsUtil;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.snail.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class SnailStatistics {

	/**
	 * When true, each successful commitOneEvent send is also saved through addSuccessData on a new
	 * thread; commitAllData's callbacks do not check it.
	 */
	public static boolean sSaveSendData = false;
	public static final String LINE_SEPARATOR = "|";
	public static final String LAST_UUID = "imei_st";
	public static final String SNAILLOG_DEVICE_UUID = "static_u_d_s";
	public static final String USER_AGENT = "user_agent";
	public static final String CHANNELID = "c_channelid";
	/**
	 * Set by getAddressId's response to the province's mapped code as a decimal string; stays
	 * empty until then, and also when the lookup fails.
	 */
	public static String mAddressId = "";
	/**
	 * Cleared when the address lookup fails, after which commitOneEvent sends at once instead of
	 * holding requests in lists.
	 */
	public static boolean needAddressId = true;
	/**
	 * Requests held back by commitOneEvent while no address id is known; both getAddressId
	 * callbacks send every entry and then clear it.
	 */
	public static List<RequestTemp> lists = new ArrayList<RequestTemp>();
	public static String URL_GET_ADDRESS = "http://api.map.baidu.com/location/ip?ak=YOUR_BAIDU_MAP_AK";

	/**
	 * Reads every stored row, calls updateAllDate, then queues each row as its own DBModelRequest;
	 * a success marks that row HV_SEND and a failure marks it NO_SEND, each on a new UpdateThread.
	 */
	static int commitAllData(final Context context, boolean sync) {
		DBManager dbManager = DBManager.getInstancs(context);
		final List<DBModel> datas = dbManager.query();
		final RequestQueue mQueue = Volley.getRequestQueue(context
				.getApplicationContext());
		dbManager.updateAllDate();
		for (final DBModel model : datas) {
			DBModelRequest request = new DBModelRequest(model) {

				@Override
				protected void deliverResponse(DBModel response) {
					new UpdateThread(model.getId(),
							DBManager.DataStatues.HV_SEND, context).start();
				}

				@Override
				protected void onFail(DBModel response) {
					new UpdateThread(model.getId(),
							DBManager.DataStatues.NO_SEND, context).start();
				}

			};
			mQueue.add(request);

		}
		// This counts the rows queued at call time; their results arrive later through the
		// callbacks.
		return datas.size();
	}

	/**
	 * Sends one GET to URL_GET_ADDRESS; only a 200 body, decoded as UTF-8, reaches
	 * deliverResponse, and any other status becomes an error.
	 */
	private static void getAddressId(final Context context) {
		final RequestQueue mQueue = Volley.getRequestQueue(context
				.getApplicationContext());
		Request<String> mRequest = new Request<String>(Request.Method.GET,
				URL_GET_ADDRESS, null) {
			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {
				if (response.statusCode == 200) {
					try {
						return Response.success(new String(response.data,
								"UTF-8"), HttpHeaderParser
								.parseCacheHeaders(response));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				return Response.error(new VolleyError("fail"));
			}

			@Override
			protected void deliverResponse(String response) {
				try {
					JSONObject jObject = new JSONObject(response);
					// A missing content or address_detail key throws JSONException, which the
					// catch below turns into a call to deliverError.
					String province = jObject.getJSONObject("content")
							.getJSONObject("address_detail")
							.getString("province");
					Map<String, Integer> map = new HashMap<String, Integer>();
					map.put("北京市", 110000);
					map.put("上海市", 310000);
					map.put("天津市", 120000);
					map.put("重庆市", 500000);
					map.put("黑龙江省", 230000);
					map.put("吉林省", 220000);
					map.put("辽宁省", 210000);
					map.put("内蒙古", 150000);
					map.put("河北省", 130000);
					map.put("山西省", 140000);
					map.put("陕西省", 610000);
					map.put("山东省", 370000);
					map.put("新疆", 650000);
					map.put("西藏", 540000);
					map.put("青海省", 630000);
					map.put("甘肃省", 620000);
					map.put("宁夏", 640000);
					map.put("河南省", 410000);
					map.put("江苏省", 320000);
					map.put("湖北省", 420000);
					map.put("浙江省", 330000);
					map.put("安徽省", 340000);
					map.put("福建省", 350000);
					map.put("江西省", 360000);
					map.put("湖南省", 430000);
					map.put("贵州省", 520000);
					map.put("四川省", 510000);
					map.put("广东省", 440000);
					map.put("云南省", 530000);
					map.put("广西省", 450000);
					map.put("海南省", 460000);
					map.put("香港", 810000);
					map.put("澳门", 820000);
					map.put("台湾", 710000);
					// A province string not in the table throws too, so it takes the same path as
					// a parse failure: mAddressId stays empty and needAddressId becomes false.
					Integer provinceCode = map.get(province);
					if (provinceCode != null) {
						mAddressId = String.valueOf(provinceCode);
					} else {
						throw new Exception();
					}
					// mAddressId is no longer empty here, so each commitOneEvent call sends
					// directly instead of adding back to lists.
					for (RequestTemp temp : lists) {
						commitOneEvent(context, temp.getUrl(), mAddressId,
								temp.getChannelId());
					}
					lists.clear();
				} catch (Exception e) {
					e.printStackTrace();
					deliverError(new VolleyError("response fail"));
				}
			}

			@Override
			public void deliverError(VolleyError error) {
				// Cleared before the loop; while it is still true and mAddressId is empty, each
				// commitOneEvent below would add back to lists while lists is being iterated.
				needAddressId = false;
				// 获取失败，不再获取
				for (RequestTemp temp : lists) {
					commitOneEvent(context, temp.getUrl(), mAddressId,
							temp.getChannelId());
				}
				lists.clear();
			}

		};
		mQueue.add(mRequest);
	}

	/**
	 * Returns the first line of the asset snailchannel.snail; a missing asset is logged and gives
	 * "", and an empty asset gives null from readLine.
	 */
	public static String getAppChannel(final Context context) {
		String channel = "";
		BufferedReader mIn = null;
		try {
			mIn = new BufferedReader(new InputStreamReader(context.getAssets()
					.open("snailchannel.snail")));
			channel = mIn.readLine();
		} catch (Exception e) {
			Log.w("TAG", "getAppChannel " + e.getMessage());
		} finally {
			if (mIn != null) {
				try {
					mIn.close();
				} catch (Exception e2) {
					Log.e("TAG", "getAppChanne colse error " + e2.getMessage());
				}
			}
		}
		return channel;
	}

	/**
	 * Takes the second whitespace token of the first /proc/meminfo line as kilobytes and formats
	 * it as bytes, e.g. "MemTotal: 2048000 kB" gives 2048000 × 1024 = 2097152000 bytes; any
	 * failure returns "".
	 */
	private static String getTotalMemory(Context cx) {
		String memInfoPath = "/proc/meminfo";
		try {
			FileReader fr = new FileReader(memInfoPath);
			BufferedReader reader = new BufferedReader(fr, 8192);
			String firstLine = reader.readLine();
			String[] tokens = firstLine.split("\\s+");
			for (String num : tokens) {
				Log.i(firstLine, num + "\t");
			}

			long initial_memory = Long.valueOf(tokens[1]) * 1024;
			reader.close();
			return Formatter.formatFileSize(cx, initial_memory);
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * Starts the address lookup, then builds a 16-field template; fields 4, 14 and 15 are %s
	 * placeholders that getUserAgent fills in that order. isStore chooses the channel in field 2
	 * from preferences instead of the asset file.
	 */
	public static void initUserAgent(Context context, boolean isStore,
			String App_Id, String Platform, String SDK_Version) {
		getAddressId(context);
		StringBuilder sb = new StringBuilder();
		sb.append(getDeviceUUID(context)).append(LINE_SEPARATOR);// 0 deviceid
		sb.append(App_Id).append(LINE_SEPARATOR); // 1 appkeyid
		if (isStore) {
			sb.append(getChannelId(context)).append(LINE_SEPARATOR);// 2
		} else {
			sb.append(getAppChannel(context)).append(LINE_SEPARATOR);// 2
		}
		sb.append(Platform).append(LINE_SEPARATOR);// 3 产品类型
		// Field 2 is fixed when the template is built, while this field gets a channel on each
		// getUserAgent call.
		sb.append("%s").append(LINE_SEPARATOR);// 4 渠道号
		sb.append(SDK_Version).append(LINE_SEPARATOR);// 5 sdk版本号
		sb.append(SnailStaticsUtil.getAppVersion(context)).append(LINE_SEPARATOR);// 6
																				  // appversion
		sb.append(Build.CPU_ABI).append(LINE_SEPARATOR);// 7 CPU型号
		sb.append(getTotalMemory(context)).append(LINE_SEPARATOR);// 8 内存大小
		sb.append(Build.BRAND).append(" ").append(Build.MODEL)
				.append(LINE_SEPARATOR);// 9 手机型号
		// 10 android版本
		sb.append("Android ").append(android.os.Build.VERSION.RELEASE).append(
				LINE_SEPARATOR);
		sb.append(isRoot()).append(LINE_SEPARATOR);// 11 是否root
		sb.append(
				context.getResources().getDisplayMetrics().widthPixels + "X"
						+ context.getResources().getDisplayMetrics().heightPixels)
				.append(LINE_SEPARATOR);// 12 分辩率
		sb.append(SnailStaticsUtil.getProviderName(context)).append(LINE_SEPARATOR);// 13网络运营商
		sb.append("%s").append(LINE_SEPARATOR); // 14 网络类型 0无网络 1WIFI 3 GPRS
		// The last field has no trailing separator, unlike every field before it.
		sb.append("%s");// 15 addressid
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		useragent = sb.toString();
		// Saved to preferences so getUserAgent can reload the template in a later process before
		// initUserAgent runs again.
		sp.edit().putString(USER_AGENT, useragent).commit();
	}

	/**
	 * Passes a null channelId, so getExtendData falls back to the channel stored in preferences.
	 */
	public static void commitOneEvent(Context context, String url,
			boolean intime, String addData) {
		commitOneEvent(context, url, intime, addData, null);
	}

	/**
	 * Sends the url unchanged, with reqMethod true and no user agent or extend data.
	 */
	public static void commitOneEvent(final Context context, String url) {
		commitOneEvent(context, true, url);
	}

	/**
	 * A one-character addressId counts as empty. The event is sent now when the lookup has failed,
	 * the caller gave an id, or mAddressId is known; otherwise it waits in lists. Example: "0"
	 * becomes "", so with mAddressId empty and needAddressId true the request is held.
	 */
	public static void commitOneEvent(final Context context, String url,
			String addressId, String channelId) {
		addressId = (addressId != null && addressId.length() == 1) ? ""
				: addressId;
		if (!needAddressId || !TextUtils.isEmpty(addressId)
				|| !TextUtils.isEmpty(mAddressId)) {
			// The caller's id takes precedence, and mAddressId is used only when the caller's id
			// is empty.
			addressId = TextUtils.isEmpty(addressId) ? mAddressId : addressId;
			final RequestQueue mQueue = Volley.getRequestQueue(context
					.getApplicationContext());
			DBModelRequest mRequest = new DBModelRequest(new DBModel(url,
					getUserAgent(context, addressId, channelId))) {

				@Override
				protected void deliverResponse(final DBModel response) {
					if (sSaveSendData) {
						new Thread() {
							@Override
							public void run() {
								DBManager.getInstancs(context).addSuccessData(
										response);
							};
						}.start();
					}
				}

				@Override
				protected void onFail(DBModel response) {
					// Failed sends are stored through addData on a new thread and are not retried
					// here.
					InsertThread thread = new InsertThread(context, response);
					thread.start();
				}

			};
			mQueue.add(mRequest);
		} else {
			// 尚未取得 addressid，暂存请求
			lists.add(new RequestTemp(url, addressId, channelId));
		}
	}

	/**
	 * Passes reqMethod to DBModel, and no user agent or extend data is added to the url.
	 */
	public static void commitOneEvent(final Context context, boolean reqMethod,
			String url) {
		final RequestQueue mQueue = Volley.getRequestQueue(context
				.getApplicationContext());
		DBModelRequest mRequest = new DBModelRequest(new DBModel(url, reqMethod)) {

			@Override
			protected void deliverResponse(final DBModel response) {
				if (sSaveSendData) {
					new Thread() {
						@Override
						public void run() {
							DBManager.getInstancs(context).addSuccessData(
									response);
						};
					}.start();
				}
			}

			@Override
			protected void onFail(DBModel response) {
				InsertThread thread = new InsertThread(context, response);
				thread.start();
			}

		};
		mQueue.add(mRequest);
	}

	public static void commitOneEvent(final Context context, String url,
			boolean intime, String addData, String channelId) {
		final RequestQueue mQueue = Volley.getRequestQueue(context
				.getApplicationContext());
		// The url gets the FULL_DATA extend fields, with addData and channelId placed into them by
		// getExtendData.
		DBModelRequest mRequest = new DBModelRequest(new DBModel(url
				+ getExtendData(context, FULL_DATA, addData, channelId))) {

			@Override
			protected void deliverResponse(final DBModel response) {
				if (sSaveSendData) {
					new Thread() {
						@Override
						public void run() {
							DBManager.getInstancs(context).addSuccessData(
									response);
						};
					}.start();
				}
			}

			@Override
			protected void onFail(DBModel response) {
				InsertThread thread = new InsertThread(context, response);
				thread.start();
			}

		};
		mQueue.add(mRequest);
	}

	/**
	 * Runs a single addData call for one model per thread.
	 */
	public static class InsertThread extends Thread {
		DBModel model;
		Context context;

		public InsertThread(Context context, DBModel model) {
			this.context = context;
			this.model = model;
		}

		@Override
		public void run() {
			DBManager dbManager = DBManager.getInstancs(context);
			dbManager.addData(model);
		}
	}

	/**
	 * Runs a single status update for one row id per thread.
	 */
	public static class UpdateThread extends Thread {
		int id;
		DBManager.DataStatues statues;
		Context context;

		public UpdateThread(int id, DBManager.DataStatues statues,
				Context context) {
			this.id = id;
			this.statues = statues;
			this.context = context;
		}

		@Override
		public void run() {
			DBManager.getInstancs(context).updateStatues(id, statues);
		}

	}

	/**
	 * Selectors for getExtendData; any other value leaves the builder empty, so the result is just
	 * "&extend_data=".
	 */
	public static final int SHORT_DATA = 0x1;
	public static final int FULL_DATA = 0;

	/**
	 * extend_data 扩展数据（附加数据，选填），需按顺序填写字段，否则数据会错乱。
	 */
	public static String getExtendData(Context context, int extendDataType,
			String addData, String defaultChannel) {

		StringBuilder sb = new StringBuilder();
		if (extendDataType == FULL_DATA) {
			// Field 0 is empty, so the result starts with "|". Every field ends with a separator,
			// and addData adds a field only when non-empty. Example SHORT_DATA, before encoding:
			// "&extend_data=|<uuid>|<version>|<channel>|".
			sb.append("|"); // 0
			sb.append(Build.CPU_ABI).append(LINE_SEPARATOR); // 1 CPU型号
			sb.append("").append(LINE_SEPARATOR); // 2 bootloader版本号
			sb.append(Build.DISPLAY).append(LINE_SEPARATOR); // 3 操作系统版本编译版本
			sb.append("").append(LINE_SEPARATOR); // 4 无线版本号
			sb.append("").append(LINE_SEPARATOR);// 5前端应用名称和数据
			sb.append(Build.BRAND).append(" ").append(Build.MODEL)
					.append(LINE_SEPARATOR);// 6
			// android版本
			sb.append("Android ").append(android.os.Build.VERSION.RELEASE)
					.append(LINE_SEPARATOR);// 7
			sb.append(isRoot()).append(LINE_SEPARATOR);// 8 是否root
			sb.append(getDeviceUUID(context)).append(LINE_SEPARATOR);// 9 deviceid
			sb.append(SnailStaticsUtil.getProviderName(context)).append(
					LINE_SEPARATOR);// 10运营商网络编码
			sb.append(getNetworkConnection(context)).append(LINE_SEPARATOR);// 11
																			// 网络类型
			sb.append("").append(LINE_SEPARATOR); // 12 手机卡号
			sb.append(SnailStaticsUtil.getAppVersion(context)).append(
					LINE_SEPARATOR); // 13 app 版本号
			// When both defaultChannel and the stored channel are missing, StringBuilder.append
			// writes the text "null" in this field.
			sb.append(TextUtils.isEmpty(defaultChannel) ? getChannelId(context)
					: defaultChannel).append(LINE_SEPARATOR);// 14 渠道
			if (!TextUtils.isEmpty(addData)) {
				// 15 附加字段
				sb.append(addData).append(LINE_SEPARATOR);
			}
		} else if (extendDataType == SHORT_DATA) {
			sb.append("|"); // 0 预留字段
			sb.append(getDeviceUUID(context)).append(LINE_SEPARATOR);// 1 deviceid
			sb.append(SnailStaticsUtil.getAppVersion(context)).append(
					LINE_SEPARATOR);// 2 app version
			sb.append(TextUtils.isEmpty(defaultChannel) ? getChannelId(context)
					: defaultChannel).append(LINE_SEPARATOR);// 3 渠道
			if (!TextUtils.isEmpty(addData)) {
				// 4 附加字段
				sb.append(addData).append(LINE_SEPARATOR);
			}
		}
		// Appended onto the event url by commitOneEvent, so the fields are URL-encoded here.
		String clientInfomation = "&extend_data=" + Uri.encode(sb.toString());
		return clientInfomation;
	}

	/**
	 * Passes sync as true.
	 */
	public static void commitAllData(Context context) {
		commitAllData(context, true);
	}

	/**
	 * user_agent 模板，其中三处 %s 在 getUserAgent 中依次填入渠道号、网络类型和 addressid
	 */

	public static String useragent;

	/**
	 * Loads the template from preferences the first time only and returns "" if none was ever
	 * stored. It then fills the three %s placeholders with the channel (argument, else the stored
	 * one), the network type and addressid; String.format writes a null argument as "null".
	 */
	public static String getUserAgent(final Context context, String addressid,
			String cChannelid) {

		if (useragent == null) {
			useragent = PreferenceManager.getDefaultSharedPreferences(context)
					.getString(USER_AGENT, null);
			if (TextUtils.isEmpty(useragent)) {
				return "";
			}
		}
		String channel = TextUtils.isEmpty(cChannelid) ? getChannelId(context)
				: cChannelid;
		return String.format(useragent, channel,
				getNetworkConnection(context), addressid);
	}

	public static String getChannelId(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		String channelid = sp.getString(CHANNELID, null);
		return channelid;
	}

	// TODO 考虑网络类型
	public static String getNetworkConnection(Context context) {
		// Mobile is checked first, so "3" wins when mobile and Wi-Fi are both connected; "1" means
		// only Wi-Fi is connected, and "0" means neither is connected or the lookup threw.
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = connectivity
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobileInfo != null
					&& mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
				return "3";
			}
			NetworkInfo wifiInfo = connectivity
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo != null
					&& wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
				return "1";
			}
			return "0";
		} catch (Exception e) {
		}
		return "0";
	}

	/**
	 * 获得卡号，(sim卡号、手机号)
	 */
	public static String getCardUUID(Context context) {
		// A SIM serial longer than 10 characters is returned as is, and one of 4 to 10 characters
		// gets the IMEI appended. Otherwise the phone number is used if it has at least 5
		// characters, else null.
		String uuid = SnailStaticsUtil.getSimSerial(context);
		if (!TextUtils.isEmpty(uuid)) {
			if (uuid.length() > 10) {
				return uuid;
			} else if (uuid.length() > 3) {
				uuid += SnailStaticsUtil.getIMEICode(context);
				return uuid;
			}
		}
		uuid = SnailStaticsUtil.getPhoneNumber(context);
		if (TextUtils.isEmpty(uuid) || uuid.length() < 5) {
			uuid = null;
		}
		return uuid;
	}

	/**
	 * True when either su path exists; an exception leaves it false.
	 */
	public static boolean isRoot() {
		boolean bRootFlag = false;
		try {
			if ((!new File("/system/bin/su").exists())
					&& (!new File("/system/xbin/su").exists())) {
				bRootFlag = false;
			} else {
				bRootFlag = true;
			}
		} catch (Exception e) {
		}
		return bRootFlag;
	}

	/**
	 * Computed once and then read from preferences: Build.SERIAL if it is longer than 4
	 * characters, otherwise a random UUID, saved so that later calls return the same value.
	 */
	public static String getDeviceUUID(Context cx) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(cx);
		String id = sp.getString(SNAILLOG_DEVICE_UUID, "");
		if (TextUtils.isEmpty(id)) {
			id = Build.SERIAL;
			if (TextUtils.isEmpty(id) || id.length() <= 4) {
				id = UUID.randomUUID().toString();
				sp.edit().putString(SNAILLOG_DEVICE_UUID, id).commit();
			} else {
				sp.edit().putString(SNAILLOG_DEVICE_UUID, id).commit();
			}
		}
		return id;
	}

	/**
	 * Returns the IMEI if it is longer than 6 characters, else the MAC address under the same
	 * length rule, else null; unlike getDeviceUUID nothing is saved.
	 */
	public static String getDeviceID(Context context) {
		String value = SnailStaticsUtil.getIMEICode(context);
		if (TextUtils.isEmpty(value) || value.length() <= 6) {
			value = SnailStaticsUtil.getMacAddress(context);
			if (!TextUtils.isEmpty(value) && value.length() > 6) {
			} else {
				value = null;
			}
		}
		return value;
	}
	
	public static void setDelays(int shortDelay, int longDelay) {
	}

}
