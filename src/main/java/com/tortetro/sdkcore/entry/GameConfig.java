/*
 * Holds the game's settings in one lazily created instance, which getInstance, getConfig and
 * SdkEntry all return. Plain setters and getters carry the app id, key, orientation, channel and
 * activation URL. The function switches are read from funcConfigs, where a row counts as on only
 * when it exists with status 1, so a null map or a missing row reads as off. needsRefresh compares
 * a string of the current switch values with the one from its previous call.
 */
package com.tortetro.sdkcore.entry;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.tortetro.mobilesdk.util.SdkUtils;
import com.tortetro.sdkcore.util.PrefsStore;

import java.util.Map;

/**
 * The game's settings in the SDK: its context, app id and key, screen orientation, the function
 * switches that the server's config gives (funcConfigs, filled by GameSdkServerUtil.queryConfig),
 * the red-packet and activation values. One instance; SdkEntry and AasManager hand out the same.
 */
public final class GameConfig {

	/** names (cFuncName) of the config rows that the switches read; a row is on with cStatus 1 */
	private static final String FUNC_PAY = "pay";
	private static final String FUNC_TRADE = "trade";
	private static final String FUNC_GIFT = "gift";
	private static final String FUNC_ACTIVE = "active";
	private static final String FUNC_PWD_HINT = "pwd_hint";
	private static final String FUNC_PACKS = "packs";
	/** its conf is the red-packet activity id */
	private static final String FUNC_RED_PACKET = "redpacket";
	/** its conf is the service phone number */
	private static final String FUNC_SERVICE_PHONE = "service_phone";

	/**
	 * Created on the first getInstance call; that method is synchronized so two threads cannot
	 * build two instances.
	 */
	private static GameConfig instance;

	public static final UrlBuilder urlBuilder = new UrlBuilder();

	/**
	 * Null until filled from the server; every reader checks for null, so until then all switches
	 * read as off and the service phone is "".
	 */
	public Map<String, FuncConfig> funcConfigs;

	public String exchangeParam;

	private Context context;

	private int appId;

	private String appKey;

	/** an ActivityInfo.SCREEN_ORIENTATION_* value */
	private int screenOrientation;

	private String appChannel;

	private String activationUrl;

	/** the JSON of the last red packet (sharePic, shareTitle, ...) */
	private String redPacketInfo;

	private int unreadCount;

	/** the switches the float view was last built with (needsRefresh) */
	private String shownFunctions;

	private GameConfig() {
	}

	public static synchronized GameConfig getInstance() {
		if (instance == null) {
			instance = new GameConfig();
		}
		return instance;
	}

	public static GameConfig getConfig() {
		return getInstance();
	}

	/** the signed-in user id (prefs u_d) */
	public static String readUserId(Context context) {
		return PrefsStore.read(context, "u_d", "");
	}

	/** the session id (prefs s_i) */
	public static String readSessionId(Context context) {
		return PrefsStore.read(context, "s_i", "");
	}

	public static String getUserId(Context context) {
		return readUserId(context);
	}

	public static String getIdentity(Context context) {
		return readSessionId(context);
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		// Keeps the application context rather than the one passed in, so an activity handed over
		// is not held by the long-lived instance.
		this.context = context.getApplicationContext();
	}

	public int getAppId() {
		return appId;
	}

	/** 0 while the game has not set it */
	public int getRawAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}

	public void setScreenOrientation(int screenOrientation) {
		this.screenOrientation = screenOrientation;
	}

	/** the orientation the pay screens are given: the same value */
	public int getOrientation() {
		return screenOrientation;
	}

	public boolean isLandscape() {
		// Only SCREEN_ORIENTATION_LANDSCAPE counts; sensor or reverse landscape values give false.
		return screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	public boolean needNewAppChannel() {
		// Only null asks for a new channel; an empty string counts as cached.
		return appChannel == null;
	}

	public String getCachedAppChannel() {
		return appChannel;
	}

	public void setAppChannel(String appChannel) {
		this.appChannel = appChannel;
	}

	public String getActivationUrl() {
		return activationUrl;
	}

	public void setActiveUrl(String url) {
		activationUrl = url;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	/** the unread notice count that the notice screen was answered */
	public void setResultCode(int count) {
		unreadCount = count;
	}

	public String getRedPacketActivityId() {
		// isOn has already checked the map and the row, so get cannot return null here; an off or
		// missing row gives null.
		return isOn(FUNC_RED_PACKET) ? funcConfigs.get(FUNC_RED_PACKET).conf : null;
	}

	public String getRedPacketId() {
		return getRedPacketActivityId();
	}

	public String getRedPacketKey() {
		return redPacketInfo;
	}

	public void setRedPacketInfo(String json) {
		redPacketInfo = json;
	}

	/** the red packet the player has shared; it stays offered in the float view */
	public void recordShare(String shareCode) {
		// Overwrites the same field as setRedPacketInfo, so a non-null code flips the last part of
		// needsRefresh's string.
		redPacketInfo = shareCode;
	}

	public String getServicePhone() {
		// Unlike the switches, the phone row is used whatever its status; a missing map or row
		// gives "", but a row without conf gives null.
		FuncConfig phone = funcConfigs == null ? null : funcConfigs.get(FUNC_SERVICE_PHONE);
		return phone == null ? "" : phone.conf;
	}

	public boolean isPayEnabled() {
		return isOn(FUNC_PAY);
	}

	public boolean isTradeEnabled() {
		return isOn(FUNC_TRADE);
	}

	public boolean isGiftEnabled() {
		return isOn(FUNC_GIFT);
	}

	public boolean isActiveCheckEnabled() {
		return isOn(FUNC_ACTIVE);
	}

	public boolean isPasswordHintEnabled() {
		return isOn(FUNC_PWD_HINT);
	}

	public boolean getShowPacks() {
		return isOn(FUNC_PACKS);
	}

	/**
	 * True when the float view's buttons changed since the last call (first call: true).
	 */
	public boolean needsRefresh() {
		// Example: pay on, trade off, gift on, no red-packet row and no info give
		// "truefalsetruenullfalse"; a change in any of the five parts changes the string.
		String functions = "" + isPayEnabled() + isTradeEnabled() + isGiftEnabled() + getRedPacketId()
				+ (redPacketInfo != null);
		boolean changed = !functions.equals(shownFunctions);
		// Saved on every call, so the first call returns true (shownFunctions starts null) and an
		// unchanged second call returns false; any caller consumes the change.
		shownFunctions = functions;
		return changed;
	}

	private boolean isOn(String funcName) {
		FuncConfig config = funcConfigs == null ? null : funcConfigs.get(funcName);
		// Any status other than 1, such as 0, reads as off.
		return config != null && config.status == 1;
	}

	/**
	 * One row of the server's function config.
	 */
	public class FuncConfig {

		public String funcName;

		/**
		 * The row's value, read as the red-packet activity id or the service phone depending on
		 * the row.
		 */
		public String conf;

		public int status;
	}

	/**
	 * Builds the URLs of the web pages; they are used as written.
	 */
	public static final class UrlBuilder {

		public String buildUrl(String url) {
			return url;
		}
	}

	public static final class UrlParser {

		/** the URL up to its path ("http://host") */
		public static String getDomain(String url) {
			return SdkUtils.getBaseUrl(url);
		}
	}
}
