/*
 * Static helpers that connect the SDK to its platform server: app-key checking at init, session
 * renewal, login and role lookup, random registration, logout, feedback, order submission, plus
 * helpers for channel, platform and signature values. verifyAppInfo and verifyLogin block the
 * calling thread and report their outcome only through the shared INIT_STATE field. The other
 * network calls use AsyncHttpClient and report back through a listener, LoginDispatcher or
 * ProcessListenerHolder. Login state moves through the LoginDispatcher singleton and PrefsStore
 * keys: login stores user and session ids, getRoleData or forwardTo continues the flow,
 * gameLoginDefault or gameLoginByTeam finishes it, and logout clears the same keys. Every static
 * method reads GameConfig.getInstance(), so the game config must be filled in before any of them
 * is called.
 */
package com.tortetro.sdkcore.aas.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tortetro.sdkcore.aas.model.AasTableCache;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.model.SnailOrdinaryListener;
import com.tortetro.sdkcore.open.ChannelType;
import com.tortetro.sdkcore.open.OnActiveResultListener;
import com.tortetro.sdkcore.open.ProcessListenerHolder;
import com.tortetro.sdkcore.open.RoleIdentityListener;
import com.tortetro.sdkcore.util.HttpUtil;
import com.tortetro.sdkcore.util.PrefsStore;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.Md5Utils;
import com.tortetro.sdkcore.util.DeviceInfo;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.SdkConfig;
import com.tortetro.sdkcore.util.StoreFileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; INIT_STATE is the only mutable static field, and every method reads the
 * GameConfig and LoginDispatcher singletons directly.
 */
public class SdkServerUtil {
    /**
     * Only the app-channel helpers log with this tag; the other methods log with the literal text
     * "TAG".
     */
    public static final String TAG = "SdkServerUtil";
    /**
     * Init result shared across calls. It starts at 0 by Java default. verifyAppInfo sets it to -1
     * when the key check fails or throws. verifyAppInfo, or verifyLogin in its finally block, sets
     * it to 1 when init can go on.
     */
    public static byte INIT_STATE;
    /**
     * Request code passed to startActivityForResult in submitOrder, so the calling activity's
     * onActivityResult can tell the pay screen's result apart from others.
     */
    public static final int SNAIL_PAY_ACTIVITY_REQUESTCODE = 1000;

    /**
     * sdk接入验证
     */
    public static void verifyAppInfo(final Context context) {
        // Builds the check URL by plain string concatenation, so app id and key go into the query
        // string without URL encoding.
        StringBuffer sb = new StringBuffer();
        sb.append("http://api.app1.example/store/platform/sdk/appkey/exist").append("?")
                .append("nAppId").append("=").append(GameConfig.getInstance().getAppId()).append("&")
                .append("cAppkey").append("=").append(GameConfig.getInstance().getAppKey());
        try {
            Logger.d("TAG", "url is " + sb.toString());
            // Synchronous call: the caller waits for the response, and INIT_STATE is settled only
            // after this method returns.
            String initResult = HttpUtil.sendGetRequest(sb.toString());
            Logger.d("TAG", "init result is" + initResult);
            JSONObject body = new JSONObject(initResult);
            int val = body.getInt("val");
            // Only a "val" of exactly 1 counts as a valid key; any other integer sets INIT_STATE
            // to -1.
            if (val == 1) {
                PrefsStore.save(context, "i_s", true);
                // When a login is already stored, verifyLogin checks it and sets INIT_STATE to 1
                // in its finally block, even if the stored login gets cleared. Otherwise
                // INIT_STATE is set to 1 here.
                if (LoginDispatcher.getInstance().hasCompleteLoginInfo()) {
                    verifyLogin(context);
                } else {
                    PrefsStore.save(context, "i_s", true);
                    INIT_STATE = 1;
                }
            } else {
                INIT_STATE = -1;
            }
        } catch (Exception e) {
            // Catches any failure, such as a network error, a body that is not JSON or a missing
            // "val" key, and marks init as failed.
            e.printStackTrace();
            INIT_STATE = -1;// 返回异常，初始化失败
        }
    }

    public static void getActiveState(final OnActiveResultListener onActiveResultListener) {
        // Asks the server whether the logged-in user still needs activation, using the stored user
        // id and session. The listener gets exactly one callback per response: needActive or
        // unwantedActive.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams srp = new RequestParams();
        srp.put("nAppId", String.valueOf(GameConfig.getInstance().getAppId()));
        srp.put("nUserId", LoginDispatcher.getInstance().getUdid());
        srp.put("cIdentity", LoginDispatcher.getInstance().getSessionId());
        srp.put("cOs", "1");
        Logger.d("TAG", "getActiveState params is " + srp.toString());
        client.get("http://api.app1.example/store/platform/sdk/user/active", srp, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int responseCode, Header[] arg1, byte[] body) {
                Logger.d("TAG", "getActiveState result is " + new String(body));
                try {
                    String result = new String(body, "UTF-8");
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    // needActive is chosen only when code is 0, "val" is false and item.cActiveUrl
                    // is non-empty. For example, code 0 with val true, or a non-zero code, both
                    // lead to unwantedActive.
                    if (code == 0) {
                        boolean ret = json.getBoolean("val");
                        if (!ret) {
                            JSONObject item = json.getJSONObject("item");
                            String url = item.getString("cActiveUrl");
                            if (TextUtils.isEmpty(url)) {
                                onActiveResultListener.unwantedActive();
                            } else {
                                // The activation URL is stored in GameConfig before needActive
                                // fires, so the listener can read it from there.
                                GameConfig.getInstance().setActiveUrl(url);
                                onActiveResultListener.needActive();
                            }
                        } else {
                            onActiveResultListener.unwantedActive();
                        }
                    } else {
                        onActiveResultListener.unwantedActive();
                    }

                } catch (Exception e) {
                    Logger.e("TAG", e.getMessage(), e);
                    // A missing "item" or "cActiveUrl" throws here and is treated as no activation
                    // needed.
                    onActiveResultListener.unwantedActive();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, java.lang.Throwable arg3) {
                // A connection failure also ends in unwantedActive, so an unreachable server never
                // blocks the game on activation.
                Logger.e("TAG", arg3.getMessage(), arg3);
                onActiveResultListener.unwantedActive();
            };
        });
    }

    /**
     * 获取渠道号
     *
     * @return
     */
    public static String getChannel(Context context) {
        // In the GAME environment the channel comes from StoreFileUtil, falling back to "630" when
        // that is empty. In every other environment it is read from the "c_f_l" preference,
        // defaulting to an empty string.
        if (SdkConfig.ENVIRONMENT == ChannelType.GAME) {
            String cChannel = StoreFileUtil.getChannel();
            if (TextUtils.isEmpty(cChannel)) {
                cChannel = "630";
            }
            return cChannel;
        } else {
            return PrefsStore.read(context, "c_f_l", "");
        }

    }

    /**
     * 获取中心渠道号
     *
     * @return
     */
    public static String getPlatformId() {
        // The O2O environment always gets the fixed value "6". Every other environment reads
        // StoreFileUtil.getPlatformId and falls back to "36" when that is empty.
        if (SdkConfig.ENVIRONMENT == ChannelType.O2O) {
            return "6";
        } else {
            String cChannel = StoreFileUtil.getPlatformId();
            if (TextUtils.isEmpty(cChannel)) {
                cChannel = "36";
            }
            return cChannel;
        }

    }

    /**
     * 登录验证
     *
     * @param nUserId
     * @param cSessionId
     * @param nAppId
     * @param listener
     */
    public static void login(final Context context, String userName, String nUserId
            , int nAppId, String cSessionId, final LoginCallbackListener listener) {
        // Sends the account login to the server and, on success, stores the returned ids in
        // LoginDispatcher. In the GAME environment it may then go on to getRoleData. Failures
        // reach the listener through loginCallBack as the server code, -17 for a bad response or
        // -16 for no connection.
        final LoginDispatcher loginDispatcher = LoginDispatcher.getInstance();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams srp = new RequestParams();
        srp.put("nUserId", nUserId);// 用户ID
        srp.put("nAppId", nAppId + "");
        srp.put("cSessionId", cSessionId);
        srp.put("cImei", DeviceInfo2.getCIMEI(context));// 手机IMEI号
        srp.put("uuid", loginDispatcher.getUUID());
        srp.put("cLoginType", "1");
        // Device and channel details travel as a JSON string in "sExtend", alongside the top-level
        // form fields.
        JSONObject ext = new JSONObject();
        try {
            ext.put("cMacAddr", DeviceInfo.getMacAddress(context));// 手机MAC地址
            // getChannel is called twice, once for sExtend and once for the top-level cChannel
            // field. Both calls use the same source, so both fields normally match.
            ext.put("cChannel", getChannel(context));
            String appChannel = getAppChannel(context);
            // cAppChannel is sent only when the APK or assets supply one. getAppChannel may return
            // null or an empty string, and TextUtils.isEmpty covers both.
            if (!TextUtils.isEmpty(appChannel)) {
                Logger.d("TAG", "login appchannel is " + appChannel);
                ext.put("cAppChannel", appChannel);
                srp.put("cAppChannel", appChannel);
            }
            ext.put("cOs", "Android" + Build.VERSION.RELEASE);// 手机操作系统
            ext.put("cPhoneModel", Build.MODEL);// 手机型号
        } catch (JSONException e) {
            e.printStackTrace();
        }
        srp.put("sExtend", ext.toString());// 扩展字段
        srp.put("cChannel", getChannel(context));
        // 中心渠道号
        srp.put("iPlatformId", getPlatformId());
        srp.put("cPlatformVersion", StoreFileUtil.getPlatformVersion());
        srp.put("cSdkVersion", "1.6.0");
        Logger.d("TAG", "islogin params is " + srp.toString());
        // 进行网络验证
        client.post("https://api.app1.example/store/platform/sdk/login", srp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int responseCode, Header[] headers, byte[] body) {
                try {
                    String result = new String(body, "UTF-8");
                    Logger.d("TAG", "islogin result is " + result);
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 0) {
                        LoginDispatcher loginDispatcher = LoginDispatcher.getInstance();
                        JSONObject item = json.getJSONObject("item");
                        // This nUserId is the server's value and hides the method parameter of the
                        // same name, so the id stored below always comes from the response.
                        String nUserId = item.getString("nUserId");
                        String sessionId = item.getString("cIdentity");
                        loginDispatcher.saveUdid(nUserId);
                        loginDispatcher.saveSessionId(sessionId);
                        // The same cIdentity is stored both as the session id and as the SSO
                        // session id.
                        loginDispatcher.saveSsoSessionId(sessionId);
                        loginDispatcher.saveNickName(item.getString("sNickName"));
                        loginDispatcher.saveCpToken(item.getString("cPhoto"));
                        // A non-zero loginStartTime means a timed login is in progress. For
                        // example, a start of 1000 ms and a current time of 3500 ms report 2500
                        // ms. The time of success is also saved under "login_time" in the default
                        // SharedPreferences.
                        if (SnailLog.loginStartTime != 0) {
                            long now = System.currentTimeMillis();
                            long time = now - SnailLog.loginStartTime;
                            SnailLog.collectLogin(context, time, 1);
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                                    .edit();
                            editor.putLong("login_time", System.currentTimeMillis());
                            editor.commit();
                            // Resetting to 0 makes sure one login start is reported at most once.
                            SnailLog.loginStartTime = 0;
                        }

                        if (SdkConfig.ENVIRONMENT == ChannelType.GAME) {
                            // In the GAME environment, "val" true means the account may have
                            // several roles, so the role table is fetched first. Otherwise the
                            // account's own user id and session are used directly as the role id
                            // and token.
                            if (json.getBoolean("val")) {
                                getRoleData(context, listener);
                            } else {
                                loginDispatcher.saveRaUserId(nUserId);
                                loginDispatcher.saveRosToken(sessionId);
                                loginDispatcher.forwardTo();
                            }
                        } else {
                            loginDispatcher.forwardTo();
                        }

                    } else {
                        // On a non-zero code the server's "msg" is shown as a toast, and that same
                        // code is passed on to the listener.
                        DeviceInfo2.showToast(json.getString("msg"));
                        loginCallBack(context, listener, code);
                    }

                } catch (Exception e) {
                    Logger.e("TAG", "login error " + e.getMessage(), e);
                    DeviceInfo2.showToast("登录验证出现异常");
                    // Missing keys or a body that is not JSON land here with code -17, which
                    // differs from the -16 used for a connection failure.
                    loginCallBack(context, listener, -17);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, java.lang.Throwable error) {
                Logger.e("TAG", "login error " + error.getMessage(), error);
                DeviceInfo2.showToast("无法连接验证服务器");
                loginCallBack(context, listener, -16);
            };
        });
    }

    /**
     * 多角色用户       
     *
     * @param context
     * @param listener
     */
    public static void getRoleData(final Context context, final LoginCallbackListener listener) {
        // Fetches the user's role table for the stored session and fills AasTableCache. It then
        // continues the login flow with listener.forwardTo, or ends it through loginCallBack.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams srp = new RequestParams();
        LoginDispatcher loginDispatcher = LoginDispatcher.getInstance();
        GameConfig config = GameConfig.getInstance();
        srp.put("nAppId", config.getAppId() + "");
        srp.put("cIdentity", loginDispatcher.getSessionId());
        srp.put("nUserId", loginDispatcher.getUdid());
        srp.put("channelId", loginDispatcher.getMediaId());
        srp.put("prodVersion", DeviceInfo2.getAppVersion(context));
        srp.put("deviceId", DeviceInfo.getDeviceIdOrRandom(context));
        srp.put("vendor", getVendor(context));
        Logger.d("TAG", "getRoleData params is " + srp.toString());
        client.get("https://api.app1.example/store/platform/sdk/user/role", srp, new AsyncHttpResponseHandler() {


            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                try {
                    String result = new String(body, "UTF-8");
                    Logger.d("TAG", "getRoleData result is " + result);
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    AasTableCache aasTableCache = AasTableCache.getInstance();
                    // The cache is cleared before the code is checked, so any response, even an
                    // error, removes a role table left from an earlier login.
                    aasTableCache.clear();
                    if (code == 0) {
                        // optJSONObject returns null when there is no "list". The flow then goes
                        // on with an empty cache instead of failing.
                        JSONObject json_list = json.optJSONObject("list");
                        if (json_list == null) {
                            if (listener != null) {
                                listener.forwardTo();
                            }
                        } else {
                            // Both "data" and "header" must be arrays. If either is missing,
                            // getJSONArray throws and the flow ends with -17.
                            aasTableCache.parseTable(json_list.getJSONArray("data"), json_list.getJSONArray("header"));
                            if (listener != null) {
                                listener.forwardTo();
                            }
                        }
                    } else if (code == 9007) {
                        if (listener != null) {
                            listener.forwardTo();
                        }
                    } else {
                        loginCallBack(context, listener, code);
                    }
                } catch (Exception e) {
                    Logger.e("TAG", e.getMessage(), e);
                    DeviceInfo2.showToast("角色验证出现异常");
                    loginCallBack(context, listener, -17);
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, java.lang.Throwable error) {
                Logger.e("TAG", error.getMessage(), error);
                DeviceInfo2.showToast("无法连接验证角色服务器");
                loginCallBack(context, listener, -16);
            };
        });
    }

    /**
     * 获取角色对应的认证信息
     *
     * @param nRoleUserId
     * @param listener
     */
    public static void getRoleIdentity(String nRoleUserId, final RoleIdentityListener listener) {
        // Trades the logged-in account's session for the credentials of one of its roles. listener
        // must be non-null, since every path calls it.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams data = new RequestParams();
        data.put("nAppId", GameConfig.getInstance().getAppId() + "");
        data.put("cIdentity", LoginDispatcher.getInstance().getSessionId());
        data.put("nUserId", LoginDispatcher.getInstance().getUdid());
        data.put("nRoleUserId", nRoleUserId);
        Logger.d("SdkServerUtil", "getRoleIdentity data is " + data.toString());
        httpClient.post("https://api.app1.example/store/platform/sdk/user/role/identity", data,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                        try {
                            String result = new String(body, "UTF-8");
                            Logger.d("TAG", "getRoleIdentity result is " + result);
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("code");
                            if (code == 0) {
                                JSONObject item = json.getJSONObject("item");
                                // The array order is fixed: user id, session id, nickname, photo.
                                // gameLoginByTeam reads it back by these exact indices.
                                String[] loginInfo = new String[4];
                                loginInfo[0] = item.getString("nUserId");
                                loginInfo[1] = item.getString("cSessionId");
                                // Nickname key spelling here is "sNickname", while login reads
                                // "sNickName" from its own response.
                                loginInfo[2] = item.getString("sNickname");
                                loginInfo[3] = item.getString("cPhoto");
                                listener.result(0, loginInfo);
                            } else {
                                // Result codes: the server's non-zero code with a null array, -7
                                // for a response that cannot be parsed, -16 when the server cannot
                                // be reached.
                                listener.result(code, null);
                            }
                        } catch (Exception e) {
                            Logger.e("TAG", "login error " + e.getMessage(), e);
                            listener.result(-7, null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, java.lang.Throwable error) {
                        Logger.e("TAG", "login error " + error.getMessage(), error);
                        listener.result(-16, null);
                    }
                });
    }

    /**
     * 正常方式登陆
     *
     * @param context
     */
    public static void gameLoginDefault(Context context) {
        // Finishes login using the account itself as the role: the user id and session are copied
        // into the role id and token, then all four values are checked.
        LoginDispatcher loginDispatcher = LoginDispatcher.getInstance();
        loginDispatcher.saveRaUserId(loginDispatcher.getUdid());
        loginDispatcher.saveRosToken(loginDispatcher.getSessionId());
        // The last two values were just set from the first two, so this succeeds when the user id
        // and session id are non-empty; otherwise the process ends with -3.
        if (!TextUtils.isEmpty(loginDispatcher.getUdid())
                && !TextUtils.isEmpty(loginDispatcher.getSessionId())
                && !TextUtils.isEmpty(loginDispatcher.getRaUserId())
                && !TextUtils.isEmpty(loginDispatcher.getRosToken())) {
            ProcessListenerHolder.finishLoginProcess(0);
            // A time of 0 is reported because this path measures no login duration.
            SnailLog.collectLogin(context, 0, 1);
            SnailLog.collectEnter(context, GameConfig.getInstance().getAppId(), loginDispatcher.getSessionId(),
                    loginDispatcher.getUdid());

        } else {
            ProcessListenerHolder.finishLoginProcess(-3);
        }
    }

    /**
     * 不为空即为成功
     *
     * @param loginInfo
     * @param context
     */
    public static void gameLoginByTeam(int errorCode, String[] loginInfo, Context context) {
        // Finishes login with the role credentials from getRoleIdentity. A non-zero errorCode is
        // passed straight to finishLoginProcess. With 0, loginInfo must be the 4-element array in
        // getRoleIdentity's order, otherwise indexing throws.
        if (errorCode != 0) {
            ProcessListenerHolder.finishLoginProcess(errorCode);
        } else {
            LoginDispatcher loginDispatcher = LoginDispatcher.getInstance();
            loginDispatcher.saveRaUserId(loginInfo[0]);
            loginDispatcher.saveRosToken(loginInfo[1]);
            loginDispatcher.saveNickName(loginInfo[2]);
            loginDispatcher.saveCpToken(loginInfo[3]);

            // The account user id and session id from login must still be stored; if any of the
            // four values is empty, the process ends with -3.
            if (!TextUtils.isEmpty(loginDispatcher.getUdid())
                    && !TextUtils.isEmpty(loginDispatcher.getSessionId())
                    && !TextUtils.isEmpty(loginDispatcher.getRaUserId())
                    && !TextUtils.isEmpty(loginDispatcher.getRosToken())) {
                ProcessListenerHolder.finishLoginProcess(0);
                SnailLog.collectLogin(context, 0, 1);
                SnailLog.collectEnter(context, GameConfig.getInstance().getAppId(), loginDispatcher.getSessionId(),
                        loginDispatcher.getUdid());
            } else {
                ProcessListenerHolder.finishLoginProcess(-3);
            }
        }
    }

    /**
     * Sends a login error to the listener, if there is one. A null listener means the error is
     * dropped silently.
     */
    private static void loginCallBack(Context context, LoginCallbackListener listener, int errcode) {
        if (listener != null) {
            // The "o_k" preference decides which end overload gets the code: end(errcode) when
            // true, end(0, errcode) when false or unset.
            if (PrefsStore.read(context, "o_k", false)) {
                listener.end(errcode);
            } else {
                listener.end(0, errcode);
            }
        }
    }

    /**
     * 注销登录
     *
     * @param context
     */
    public static void logout(Context context) {
        // Reads the user id and session through GameConfig.readUserId and readSessionId, not
        // through LoginDispatcher.
        AsyncHttpClient client = new AsyncHttpClient();
        GameConfig config = GameConfig.getInstance();
        RequestParams data = new RequestParams();
        data.put("nUserId", GameConfig.readUserId(context));
        data.put("nAppId", config.getAppId() + "");
        data.put("cIdentity", GameConfig.readSessionId(context));
        data.put("uuid", LoginDispatcher.getInstance().getUUID());
        Logger.d("TAG", "logout params is " + data.toString());
        // Fire-and-forget: the response is only logged. The preference keys below are cleared
        // right after the request is queued, whatever the server answers. The parameters were
        // already copied into data, so clearing them does not change the request.
        client.post("https://api.app1.example/store/platform/sdk/user/logout", data, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                Logger.d("TAG", "logout result is " + new String(body));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, java.lang.Throwable error) {
                Logger.e("TAG", "logout error is " + error.getMessage(), error);
            };
        });
        // 删除相关的缓存信息
        PrefsStore.clear(context, "i_em");
        PrefsStore.clear(context, "c_p");
        PrefsStore.clear(context, "n_n");
        PrefsStore.clear(context, "t_k");
        PrefsStore.clear(context, "s_i");
        PrefsStore.clear(context, "sso_s_i");
        PrefsStore.clear(context, "u_d");
        PrefsStore.clear(context, "sso");

    }

    /**
     * 验证SessionID是否过期
     *
     * @param context
     */
    public static void verifyLogin(Context context) {
        // Checks the stored session with the server, blocking the calling thread. A good answer
        // renews the session id; a bad one clears the stored login.
        GameConfig sd = GameConfig.getInstance();
        StringBuilder sbData = new StringBuilder();
        // Builds a form-encoded body by hand, without URL encoding, from the values stored in
        // preferences.
        sbData.append("nUserId").append("=").append(GameConfig.readUserId(context)).append("&");
        sbData.append("nAppId").append("=").append(sd.getAppId()).append("&");
        sbData.append("cSessionId").append("=").append(GameConfig.readSessionId(context));
        Logger.d("TAG", "verify login params is " + sbData.toString());
        try {
            // Blocking POST with two timeout arguments, 5000 and 10000, handed to HttpUtil.
            String strResult = HttpUtil.sendPostRequestTime("https://api.app1.example/store/platform/sdk/online",
                    sbData.toString(), 5000, 10000);
            JSONObject body = new JSONObject(strResult);
            int code = body.getInt("code");
            // Any non-zero code clears the stored login data, so the next login starts from
            // scratch.
            if (code != 0) {
                clearLoginData(context);
            } else {
                // On success the server's "val" becomes the new session id, replacing the one sent
                // in the request.
                String sessionId = body.getString("val");
                LoginDispatcher.getInstance().saveSessionId(sessionId);
                Logger.d("TAG", "app is already logined. go ahead.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            clearLoginData(context);
        } finally {
            // Runs on success, error and exception alike, so init always moves on to state 1 after
            // this check.
            INIT_STATE = 1;// 过期返回后，流程继续
        }
    }

    /**
     * Falls back to "N/A" when DeviceInfo2 reports no provider name, so the vendor field is never
     * sent empty.
     */
    public static String getVendor(Context context) {
        String vendor = DeviceInfo2.getProviderName(context);
        if (TextUtils.isEmpty(vendor)) {
            vendor = "N/A";
        }
        return vendor;
    }


    /**
     * 注册 随机账号
     *
     * @param context
     * @param listener
     */
    public static void randomRegister(final Context context, final LoginCallbackListener listener) {
        // Asks the server to create a random account, then logs in with it through
        // loginDispatcher.generalLogin. listener must be non-null: every failure path calls
        // listener.end(-18).
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams data = new RequestParams();
        int appId = GameConfig.getInstance().getRawAppId();
        // A raw app id of 0 means none is configured, so "36" is sent in its place.
        data.put("nAppId", appId != 0 ? String.valueOf(appId) : "36");
        data.put("channelId", LoginDispatcher.getInstance().getMediaId());
        data.put("prodVersion", DeviceInfo2.getAppVersion(context));
        data.put("deviceId", DeviceInfo2.getDeviceUUID(context));
        data.put("vendor", getVendor(context));
        Logger.d("RandomRegister", "RandomRegister data is" + data.toString());
        client.post("https://api.app1.example/store/platform/sdk/account/register", data,
                new AsyncHttpResponseHandler() {

                    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                        try {
                            String result = new String(body, "UTF-8");
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("code");
                            // 响应中含有账号密码，只记录返回码
                            Logger.d("RandomRegister", "RandomRegister result code is" + code);
                            if (code == 0) {
                                JSONObject item = json.getJSONObject("item");
                                String passport = item.getString("passport");
                                String passwd = item.getString("passwd");
                                // Both passport and password must be non-empty before the
                                // automatic login is tried.
                                if (!TextUtils.isEmpty(passport) && !TextUtils.isEmpty(passwd)) {
                                    LoginDispatcher loginDispatcher = LoginDispatcher.getInstance();
                                    String warning = "";
                                    // Only the STORE environment gets the first toast wording;
                                    // every other environment gets the second.
                                    if (SdkConfig.ENVIRONMENT == ChannelType.STORE) {
                                        warning = "您已成功注册，请尽快去个人中心修改密码！";
                                    } else {
                                        warning = "您已成功注册，请尽快去用户中心修改密码！";
                                    }
                                    DeviceInfo2.showToast(warning);
                                    // The password is passed on as the upper-cased result of
                                    // Md5Utils.encrypt, while getSign lower-cases the same call's
                                    // result. The third argument is always true on this path.
                                    loginDispatcher.generalLogin(passport,
                                            Md5Utils.encrypt(passwd).toUpperCase(), true);
                                } else {
                                    DeviceInfo2.showToast("获取账密失败");
                                    listener.end(-18);
                                }
                            } else {
                                DeviceInfo2.showToast("无法生成随机账号，请手动注册！");
                                listener.end(-18);
                            }

                        } catch (Exception e) {
                            Logger.e("TAG", e.getMessage(), e);
                            // A response that cannot be parsed also clears stored login data
                            // before reporting -18.
                            clearLoginData(context);
                            DeviceInfo2.showToast("服务器返回数据异常");
                            listener.end(-18);
                        }
                    }

                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, java.lang.Throwable error) {
                        Logger.e("RandomRegister", error.getMessage(), error);
                        DeviceInfo2.showToast("无法连接服务器");
                        listener.end(-18);
                    }

                });
    }


    /**
     * Sends user feedback with the current session. The listener gets 0 on success, the server's
     * code on a non-zero code, -7 for a response that cannot be parsed and -16 for no connection.
     */
    public static void feedBack(String content, String contact, final SnailOrdinaryListener listener) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams data = new RequestParams();
        data.put("nAppId", GameConfig.getInstance().getAppId() + "");
        data.put("nUserId", LoginDispatcher.getInstance().getUdid());
        data.put("cIdentity", LoginDispatcher.getInstance().getSessionId());
        data.put("sContext", content);
        data.put("sContact", contact);
        data.put("cExtend", "");
        // The feedback app id is always the same as nAppId, and cExtend is always sent empty.
        data.put("nFeedbackAppId", GameConfig.getInstance().getAppId() + "");
        Logger.d("TAG", "feedBack data is " + data.toString());
        httpClient.post("https://api.app1.example/store/platform/center/user/feedback", data, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                try {
                    String result = new String(body, "UTF-8");
                    Logger.d("TAG", "feedBack result is " + result);
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 0) {
                        listener.result(0);
                    } else {
                        listener.result(code);
                    }
                } catch (Exception e) {
                    Logger.w("TAG", e);
                    listener.result(-7);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, java.lang.Throwable error) {
                Logger.w("TAG", error);
                listener.result(-16);
            };
        });
    }


    /**
     * 生成订单
     *
     * @param activity
     * @param cOrderNum
     * @param iGoodId
     * @param sGoodName
     * @param iGoodNum
     * @param iOrderMoney
     * @param sOrderDesc
     */
    public static void submitOrder(final Activity activity, final String cOrderNum, final String iGoodId, final String sGoodName, final int iGoodNum,
                                   final int iOrderMoney, final String sOrderDesc) {
        // Creates a server-side order and, on success, opens the payment activity with
        // startActivityForResult. Every failure ends the pay flow through
        // ProcessListenerHolder.finishPayProcess.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams data = new RequestParams();
        data.put("nUserId", LoginDispatcher.getInstance().getUdid());// 用户ID
        data.put("cIdentity", LoginDispatcher.getInstance().getSessionId()); // 用户的session_id
        data.put("nAppId", GameConfig.getInstance().getAppId() + "");
        data.put("cOrderNum", cOrderNum);// 游戏订单号
        data.put("iGoodId", iGoodId + "");// 游戏商品id
        data.put("sGoodName", sGoodName);// 游戏商品名称
        data.put("iGoodNum", iGoodNum + "");
        // iOriginalMoney is always sent as "0"; only iOrderMoney carries the amount.
        data.put("iOriginalMoney", 0 + "");
        data.put("iOrderMoney", iOrderMoney + "");// 游戏订单金额
        data.put("sOrderDesc", sOrderDesc);// 游戏订单描述
        Logger.d("TAG", " AppPayOrder params is " + data.toString());
        client.post("https://api.app1.example/store/platform/sdk/user/order", data, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] body) {
                try {
                    String result = new String(body, "UTF-8");
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (code == 0) {
                        JSONObject item = json.getJSONObject("item");
                        // The server's nOrderId becomes the appOrder extra, while the game's own
                        // cOrderNum goes in goodOrder.
                        long nOrderId = item.getLong("nOrderId");
                        Logger.d("TAG", "submitOrder get nOrderId is " + nOrderId);
                        // Every extra is a String, numbers included, and paymentType is always
                        // "2".
                        Intent intent = new Intent();
                        intent.setAction("com.tortetro.obox.OBOX_APP_PAY");
                        intent.putExtra("com.tortetro.oboxpay.gameId", GameConfig.getInstance().getAppId() + "");// 游戏ID
                        intent.putExtra("com.tortetro.oboxpay.appOrder", nOrderId + "");// APP订单号
                        intent.putExtra("com.tortetro.oboxpay.goodOrder", cOrderNum + "");// 商品订单号
                        intent.putExtra("com.tortetro.oboxpay.goodId", iGoodId);// 商品ID
                        intent.putExtra("com.tortetro.oboxpay.goodName", sGoodName);// 商品名称
                        intent.putExtra("com.tortetro.oboxpay.goodNum", iGoodNum + "");// 商品数量
                        intent.putExtra("com.tortetro.oboxpay.money", iOrderMoney + "");// 订单金额
                        intent.putExtra("com.tortetro.oboxpay.orderDesc", sOrderDesc);// 订单描述
                        intent.putExtra("com.tortetro.oboxpay.paymentType", 2 + "");
                        // The result comes back through the activity's onActivityResult with
                        // request code 1000, not through this handler.
                        activity.startActivityForResult(intent, SNAIL_PAY_ACTIVITY_REQUESTCODE);
                    } else {
                        ProcessListenerHolder.finishPayProcess(code);
                    }


                } catch (Exception e) {
                    // Also catches ActivityNotFoundException when no activity handles the pay
                    // action, which ends the pay flow with -7.
                    e.printStackTrace();
                    ProcessListenerHolder.finishPayProcess(-7);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] arg1, byte[] arg2,
                                  java.lang.Throwable arg3) {

                Logger.d("TAG", "onFailure is " + statusCode);
                // Only the HTTP status code is logged; the pay flow ends with -16.
                ProcessListenerHolder.finishPayProcess(-16);
            }
        });
    }


    /**
     * Called after a failed session check or a bad registration response; all clearing is done by
     * PrefsStore.clearLoginData.
     */
    public static void clearLoginData(Context context) {
        Logger.d("TAG", "verify login status failed. clear data");
        PrefsStore.clearLoginData(context);
    }

    /**
     * Finds the app channel only when GameConfig says a fresh lookup is needed. It tries a marker
     * entry in the APK's META-INF first, then the first line of the "snailchannel.snail" asset.
     * Otherwise it returns the value GameConfig has cached.
     */
    public static String getAppChannel(Context context) {
        Logger.d(TAG, "start get AppChannel");
        String appChannel = "";
        if (GameConfig.getInstance().needNewAppChannel()) {
            // getAppChannelFromMETA has already stored its result in GameConfig, so a non-empty
            // value can be returned without storing it again.
            appChannel = getAppChannelFromMETA(context);
            if (!TextUtils.isEmpty(appChannel)) {
                Logger.d(TAG, "get New AppC:" + appChannel);
                return appChannel;
            }
            //如果新生成没有，继续走assets获取AppChannel 旧方法
            Logger.d(TAG, "start get old AppChannel");
            BufferedReader dr = null;
            try {
                dr = new BufferedReader(new InputStreamReader(context.getAssets().open("snailchannel.snail")));
                // readLine returns null for an empty asset. That null is stored and returned, so
                // callers must accept null as well as an empty string. A missing asset leaves the
                // value as an empty string.
                appChannel = dr.readLine();
            } catch (Exception e) {
                Logger.w(TAG, "getAppChannel " + e.getMessage());
            } finally {
                try {
                    if (dr != null)
                        dr.close();
                } catch (Exception e) {
                    Logger.e(TAG, "getAppChanne colse error " + e.getMessage());
                }
            }
            // Whatever the asset lookup gave, including an empty string or null, is stored as the
            // app channel.
            GameConfig.getInstance().setAppChannel(appChannel);
        } else {
            Logger.d(TAG, "get cache AppChannel");
            appChannel = GameConfig.getInstance().getCachedAppChannel();
        }

        return appChannel;
    }

    //遍历获取META-INF中AppChannel
    private static String getAppChannelFromMETA(Context context) {
        // Scans the APK's zip entries for the first name starting with the META-INF/snailchannel_
        // prefix and returns the rest of that name. It returns an empty string when there is no
        // match or an IO error.
        String appChannel = "";
        ZipFile zipfile = null;
        try {
            String apkDir = context.getApplicationInfo().sourceDir; //APK完整路径
            Logger.d(TAG, "appInfo.sourceDir : " + apkDir);
            // sourceDir is the path of the installed APK, which can be opened as a zip archive.
            zipfile = new ZipFile(apkDir);
            Enumeration<? extends ZipEntry> e = zipfile.entries();
            while (e.hasMoreElements()) {
                String element = e.nextElement().getName();
                // Only the first matching entry counts; the loop stops there, so any later matches
                // are ignored.
                if (element.startsWith("META-INF/snailchannel_")) {
                    Logger.d(TAG, "find same snailchannel :" + element);
                    // For example, an entry named META-INF/snailchannel_abc gives "abc".
                    appChannel = element.replace("META-INF/snailchannel_", "");
                    break;
                }
            }
        } catch (IOException e) {
            Logger.w(TAG, "getAppChannelFromMETA " + e.getMessage());
        } finally {
            try {
                if (zipfile != null) zipfile.close();
            } catch (IOException e) {
                Logger.e(TAG, "getAppChannelFromMETA close " + e.getMessage());
            }
        }
        // The result is stored in GameConfig even when it is empty.
        GameConfig.getInstance().setAppChannel(appChannel);
        if (TextUtils.isEmpty(appChannel)) {
            Logger.d(TAG, "failed to get new AppC");
            appChannel = "";
        }
        return appChannel;
    }


    /**
     * Returns the lower-cased Md5Utils.encrypt result of the given text with SdkConfig.SIGN_KEY
     * appended, or an empty string for a null or empty builder.
     */
    public static String getSign(StringBuilder isSign) {
        String strSign = "";
        // The key is appended to the caller's own builder, so the builder is changed; signing the
        // same builder twice appends the key twice and gives a different signature.
        if (isSign != null && isSign.length() > 0) {
            isSign.append(SdkConfig.SIGN_KEY);
            // 将通知的参数加密
            strSign = Md5Utils.encrypt(isSign.toString()).toLowerCase();
        }
        return strSign;
    }
}
