/*
 * Runs the client side of purchase, SMS code, announcement, config, task upload and share-image
 * requests. Each request is a form sent with AsyncHttpClient, and the integer code in each JSON
 * reply is turned into a callback value. A purchase starts in startPurchase: a direct purchase or
 * a non-OBOX device loads vouchers into VoucherList and opens BuyDialog, while an OBOX purchase
 * posts the order and hands the reply to OrderSubmitHandler. buyGoods deducts the price, may fall
 * into startGameCharge to cover a shortfall, and on success requests a red packet whose reply ends
 * in handleRedPacketJson. Payment outcomes go through ProcessListenerHolder.finishPayProcess, and
 * one static progress dialog is shared, so showProgress comes before a request and every reply
 * path calls cancelProgress.
 */
package com.tortetro.mobilesdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.snail.pay.ChargeParams;
import com.snail.pay.SnailPay;
import com.snail.pay.listener.PaymentListener;
import com.snail.share.ShareInfo;
import com.tortetro.mobilesdk.OnCommitCallback;
import com.tortetro.mobilesdk.aas.ui.BuyDialog;
import com.tortetro.mobilesdk.aas.ui.SmsVerifyDialog;
import com.tortetro.mobilesdk.entry.JsonTable;
import com.tortetro.mobilesdk.share.DownLoadPicListener;
import com.tortetro.mobilesdk.share.SharePreviewDialog;
import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.entry.PayParams;
import com.tortetro.sdkcore.model.SnailOrdinaryListener;
import com.tortetro.sdkcore.model.VoucherList;
import com.tortetro.sdkcore.open.ProcessListenerHolder;
import com.tortetro.sdkcore.util.DeviceInfo;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.Logger2;
import com.tortetro.sdkcore.util.UrlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameSdkServerUtil {
    private static final String TAG = "GameSDKServerUtil";
    /**
     * 携带用户身份的公共请求参数
     */
    public static final class CommonParams extends RequestParams {
        /**
         * Kept so toString can mask the session id. It is read once in the constructor, so a login
         * that changes later is not reflected in an existing instance.
         */
        private final String identity;

        /**
         * Every request built from this carries the device id, session id and app id as read from
         * the singletons at construction time. The app id becomes a string by concatenation.
         */
        public CommonParams() {
            put("nUserId", LoginDispatcher.getInstance().getUdid());
            identity = LoginDispatcher.getInstance().getSessionId();
            put("cIdentity", identity);
            put("nAppId", GameConfig.getInstance().getAppId() + "");
        }

        // 日志输出时隐藏会话标识
        @Override
        public String toString() {
            String text = super.toString();
            // The empty check matters because String.replace with an empty target inserts the
            // replacement between every character, which would garble the logged text instead of
            // masking it.
            return TextUtils.isEmpty(identity) ? text : text.replace(identity, "***");
        }
    }

    /**
     * The one dialog shared by every request here and by OrderSubmitHandler. A reply from any
     * request dismisses whatever dialog is current at that moment.
     */
    private static ProgressDialog progressDialog;

    /**
     * Any earlier dialog is dismissed first, so only one is on screen and the field always points
     * at the visible one. The dialog is indeterminate and cancelable. Cancelling it only reports
     * -2002 through finishPayProcess, and the request's handler still runs when the reply arrives.
     */
    private static void showProgress(Activity activity) {
        Logger.d(TAG, "begin showPro");

        cancelProgress();

        Logger.d(TAG, "new pro");
        progressDialog = ProgressDialog.show(activity, "", "正在通信...", true,
                false);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ProcessListenerHolder.finishPayProcess(-2002);
            }
        });
    }

    /**
     * Package-private so OrderSubmitHandler can close the dialog. Nulling the field makes a second
     * call do nothing.
     */
    static void cancelProgress() {
        Logger.d(TAG, "cancelPro");
        if(progressDialog!=null){
            Logger.d(TAG, "pro dismiss");
            progressDialog.dismiss();
            progressDialog=null;
		}		
	}

    /**
     * 购买入口，判断走OBOX支付还是代金券购买
     */
    public static void startPurchase(final Activity activity, final PayParams payParams, final boolean directPay, final boolean canChooseTicket) {

        // A direct pay request and any non-OBOX device both go through vouchers. Only an OBOX
        // device with directPay false takes the order branch below.
        if (directPay || !DeviceInfo2.isObox()) {
            // 当用户直接调起支付或者不是OBOX设备时，先获取代金券列表

            showProgress(activity);
            // Cleared before the request, so a failed or non-zero reply leaves no vouchers from an
            // earlier purchase.
            VoucherList.getInstance().clear();
            AsyncHttpClient client = new AsyncHttpClient();

            CommonParams params = new CommonParams();
            // The price is narrowed to int before sending, so any fractional part is dropped.
            params.put("iOrderMoney", String.valueOf((int)payParams.getProductPrice()));

            // Logged through CommonParams.toString, which replaces the session id with ***.
            Logger.d("TAG", "getTicketList data is " + params.toString());
            client.get("http://api.gamestore.example/store/platform/sdk/user/voucher/list/v2", params, new AsyncHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    cancelProgress();
                    Logger.d("TAG", "getTicketList result is " + new String(responseBody));
                    try {
                        String result = new String(responseBody, "UTF-8");
                        JSONObject obj = new JSONObject(result);
                        int code = obj.getInt("code");
                        // 获取代金券列表
                        if (code == 0) {
                            // Code 0 needs both a list object and a string val. A missing one
                            // throws, and the purchase ends with -7.
                            JSONObject listObj = obj.getJSONObject("list");
                            String isAnySameCurrency = obj.getString("val");
                            VoucherList voucherList = VoucherList.getInstance();
                            voucherList.parseVouchers(listObj, isAnySameCurrency);
                            // An empty voucher list ends the purchase with -1000 instead of
                            // showing the dialog.
                            if (voucherList.hasData()) {
                                // 弹出购买对话框
                                new BuyDialog(activity, payParams, canChooseTicket).show();
                            } else {
                                ProcessListenerHolder.finishPayProcess(-1000);
                            }
                        // 登录已过期
                        } else if (code == 1008) {
                            // Local login data is cleared first, and then 1008 is reported to the
                            // pay process.
                            SdkServerUtil.clearLoginData(activity);
                            ProcessListenerHolder.finishPayProcess(code);
                        // 无法获取到代金券列表
                        } else {
                            ProcessListenerHolder.finishPayProcess(code);
                        }
                    } catch (Exception e) {
                        Logger.d(TAG, "getTicketList:" + e.getMessage(), e);
                        // Any decode or parse problem, including a missing field, becomes -7.
                        ProcessListenerHolder.finishPayProcess(-7);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    cancelProgress();
                    Logger.e("TAG", error.getMessage(), error);
                    // Every transport or HTTP-status failure becomes -16. The status code itself
                    // is not passed on.
                    ProcessListenerHolder.finishPayProcess(-16);
                }
            });

        } else {
            // OBOX branch: the order is registered with the server, and OrderSubmitHandler later
            // launches the OBOX pay activity with these same values.
            final String orderId = payParams.getSerial();
            final String goodId = payParams.getProductId();
            final String goodName = payParams.getProductName();
            final int goodNum = payParams.getCount();
            final int orderMoney = (int)payParams.getProductPrice();
            final String orderDesc = payParams.getPayDescription();
            showProgress(activity);
            AsyncHttpClient client = new AsyncHttpClient();

            CommonParams params = new CommonParams();
            params.put("cOrderNum", orderId);
            params.put("iGoodId", String.valueOf(goodId));
            params.put("sGoodName", goodName);
            params.put("iGoodNum", String.valueOf(goodNum));
            // iOriginalMoney is always sent as 0, and only iOrderMoney carries the price.
            params.put("iOriginalMoney", "0");
            params.put("iOrderMoney", String.valueOf(orderMoney));
            params.put("sOrderDesc", orderDesc);

            Logger.d("TAG", " AppPayOrder params is " + params.toString());

            client.post("http://api.gamestore.example/store/platform/sdk/user/order",
                    params, new OrderSubmitHandler(orderId, goodId, goodName, goodNum, orderMoney, orderDesc, activity));
        }

    }

    /**
     * 获取短信验证码
     */
    public static void getSmsCode(String account, final SnailOrdinaryListener listener) {
        // No progress dialog is shown here. The listener receives the server code (0 on success),
        // -7 for an unreadable reply, or -16 for a transport failure.
        AsyncHttpClient client = new AsyncHttpClient();

        CommonParams params = new CommonParams();
        params.put("nPhoneNum", account);

        Logger.d(TAG, "getSmsCode data is " + params.toString());

        client.get("http://api.gamestore.example/store/platform/center/phone/sms", params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String resultStr = new String(responseBody, "UTF-8");
                    Logger.d(TAG, "getSmsCode result is " + resultStr);

                    JSONObject obj = new JSONObject(resultStr);
                    int code = obj.getInt("code");
                    if(code == 0){
                        listener.result(0);
                    }else {
                        listener.result(code);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(TAG, "getSmsCode:" + e.getMessage(), e);
                    listener.result(-7);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.d("TAG", "onFailure is "+ statusCode);
                listener.result(-16);
            }
        });
    }

    /**
     * Same value as the request code 1000 that OrderSubmitHandler passes to
     * startActivityForResult.
     */
    private static int SNAIL_PAY_ACTIVITY_REQUESTCODE = 1000;

    /**
     * 购买商品（游点购买）
     */
    public static void buyGoods(final Activity activity, final boolean canChooseTicket, final PayParams payParams,
            String cVoucherNames, final String smsCode, String voucherId) {
        Logger2.d(TAG, "buy====enter");

        // The dialog is shown before the params are built, and every reply path below dismisses it
        // first.
        showProgress(activity);

        Logger2.d(TAG, "buy====after showDialog");

        AsyncHttpClient client = new AsyncHttpClient();

        CommonParams params = new CommonParams();
        params.put("cOrderNum", payParams.getSerial());
        params.put("cImei", DeviceInfo2.getCIMEI(activity));
        // Merchant id, app name, cTest and cOs are fixed literals sent with every deduction, next
        // to the device and network identifiers read at call time.
        params.put("iMerchantId", "1");
        params.put("sAppName", "2");
        params.put("iGoodId", payParams.getProductId());
        params.put("sGoodName", payParams.getProductName());
        params.put("iGoodNum", payParams.getCount() + "");
        params.put("iOriginalMoney", "0");
        params.put("iOrderMoney", (int)payParams.getProductPrice() + "");
        params.put("sOrderDesc", payParams.getPayDescription());
        params.put("cTest", "0");
        params.put("cClientVersion", DeviceInfo2.getAppVersion(activity));
        params.put("cOs", "0");
        params.put("cDevice", DeviceInfo.getStoredDeviceId(activity));
        params.put("cVoucherNames", cVoucherNames);
        params.put("cSmsCode", smsCode);
        params.put("cIp", DeviceInfo.getLocalIpAddress());
        params.put("iVoucherId", voucherId);
        params.put("cMac", DeviceInfo.getMacAddress(activity));
        String appChannel = SdkServerUtil.getAppChannel(activity);
        // cAppChannel is left out entirely when the channel is empty, while cChannel is always
        // sent.
        if (!TextUtils.isEmpty(appChannel)) {
            Logger.d("TAG", "GameBuy appchannel is " + appChannel);
            params.put("cAppChannel", appChannel);
        }
        params.put("cChannel", SdkServerUtil.getChannel(activity));

        Logger.d("TAG", "GameBuy params is " + params.toString());

        client.post("http://api.gamestore.example/store/platform/sdk/user/deduct/v2", params,
                new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                cancelProgress();
                try {
                    String resultStr = new String(responseBody, "UTF-8");
                    Logger.d(TAG, "GameBuy result is " + resultStr);
                    JSONObject obj = new JSONObject(resultStr);
                    int code = obj.getInt("code");
                    // Success reports 0 right away. The red packet request runs in the background,
                    // and its result never changes the pay outcome.
                    if (code == 0) {
                        // 只有当非OBOX时，才请求红包码
                        if (!DeviceInfo2.isObox()) {
                            // A red packet is requested only when config holds an activity id.
                            // With none, nothing is requested.
                            String activityId = GameConfig.getInstance().getRedPacketActivityId();
                            if (!TextUtils.isEmpty(activityId)) {
                                createRedPacket(activity, activityId, payParams.getSerial());
                            }
                        }
                        ProcessListenerHolder.finishPayProcess(0);
                    } else if (code == 5112) { // 需要调用充值（补差价）

                        // With ticket choice enabled, the charge starts with an empty order id and
                        // a zero minimum, which makes startGameCharge report -2004 once the pay
                        // SDK finishes. Otherwise the server's order id and shortfall are passed
                        // on; for example, iDiffCurrency 30 becomes a least charge of 30.
                        if (canChooseTicket) {
                            startGameCharge(activity, "", 0);
                        } else {
                            JSONObject item = obj.getJSONObject("item");
                            String cOrderId = item.getString("cOrderId");
                            int iDiffCurrency = item.getInt("iDiffCurrency");
                            startGameCharge(activity, cOrderId, iDiffCurrency);
                        }
                    } else if (code == 21) {
                        DeviceInfo2.showToast("短信验证码填写错误！");
                        new SmsVerifyDialog(activity, canChooseTicket, payParams).show();
                    } else {
                        ProcessListenerHolder.finishPayProcess(code);
                    }
                } catch (Exception e) {
                    Logger.d(TAG, "buy:" + e.getMessage(), e);
                    ProcessListenerHolder.finishPayProcess(-7);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                cancelProgress();
                Logger.e(TAG, error.getMessage(), error);
                ProcessListenerHolder.finishPayProcess(-16);
            }

        });
    }

    /**
     * 提交订单
     */
    private static void submitOrder(final Activity activity, final String orderId, final String goodId, final String goodName,
                                    final int goodNum, final int orderMoney, final String orderDesc) {
        // Builds the same request as the OBOX branch of startPurchase, and both hand the reply to
        // OrderSubmitHandler.
        showProgress(activity);

        AsyncHttpClient client = new AsyncHttpClient();

        CommonParams params = new CommonParams();
        params.put("cOrderNum", orderId);
        params.put("iGoodId", String.valueOf(goodId));
        params.put("sGoodName", goodName);
        params.put("iGoodNum", String.valueOf(goodNum));
        params.put("iOriginalMoney", "0");
        params.put("iOrderMoney", String.valueOf(orderMoney));
        params.put("sOrderDesc", orderDesc);

        Logger.d("TAG", " AppPayOrder params is " + params.toString());

        client.post("http://api.gamestore.example/store/platform/sdk/user/order",
                params, new OrderSubmitHandler(orderId, goodId, goodName, goodNum, orderMoney, orderDesc, activity));
    }

    /**
     * 调用计费SDK（游戏内补差价）
     */
    public static void startGameCharge(final Activity activity,
                                       final String orderId, final int leastCharge) {

        // The extend JSON carries the app id and the server order id, which is empty when buyGoods
        // had ticket choice enabled.
        JSONObject extendJO = new JSONObject();
        try {
            extendJO.put("nAppId", GameConfig.getInstance().getAppId() + "");
            extendJO.put("cOrderId", orderId);

            String extend = extendJO.toString();

            ChargeParams params = new ChargeParams();

            params.setAccount(LoginDispatcher.getInstance().getLoginAccount());

            params.setGameId(GameConfig.getInstance().getAppId() + "");

            // leastCharge is the shortfall passed in by buyGoods, or 0 when no order id is known.
            params.setLeastCharge(leastCharge);

            params.setOrientation(GameConfig.getInstance().getOrientation());

            params.setExtend(extend);

            params.setShowPacks(GameConfig.getInstance().getShowPacks());

            Logger.d(TAG, "ChargeParams extend data is" + extend);

            SnailPay.gameCharge(activity, 222, 9, params,
                    new PaymentListener.OnFinishListener() {

                        @Override
                        public void finishPayProcess(int status) {
                            // Checked before the status, so an empty order id yields -2004
                            // whatever the pay SDK reports.
                            if (TextUtils.isEmpty(orderId)) {
                                ProcessListenerHolder.finishPayProcess(-2004);

                                return;
                            }

                            // Only status 1 counts as success and is reported as 0. Every other
                            // status, including 2, becomes -2005.
                            switch (status) {
                                case 1:
                                    ProcessListenerHolder
                                            .finishPayProcess(0);
                                    break;
                                case 2:
                                    ProcessListenerHolder
                                            .finishPayProcess(-2005);
                                    break;
                                default:
                                    ProcessListenerHolder
                                            .finishPayProcess(-2005);
                                    break;
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            // A failure while building the JSON ends the process with -7, and the pay screen is
            // never opened.
            ProcessListenerHolder.finishPayProcess(-7);
        }
    }

    /**
     * 调用计费SDK（游戏内充值）
     */
    public static void startCharge(final Activity activity) {

        JSONObject extendJO = new JSONObject();
        try {
            extendJO.put("nAppId", GameConfig.getInstance().getAppId() + "");

            String extend = extendJO.toString();

            ChargeParams params = new ChargeParams();

            params.setAccount(LoginDispatcher.getInstance().getLoginAccount());

            params.setGameId(GameConfig.getInstance().getAppId() + "");

            params.setOrientation(GameConfig.getInstance().getOrientation());

            params.setExtend(extend);

            params.setShowPacks(GameConfig.getInstance().getShowPacks());

            // The listener is null, so the outcome of this charge never reaches finishPayProcess.
            // Only a JSON failure is reported.
            SnailPay.gameCharge(activity, 222, 9, params,
                    null);
        } catch (JSONException e) {
            e.printStackTrace();
            ProcessListenerHolder.finishPayProcess(-7);
        }
    }

    /**
     * 请求公告列表
     */
    public static void getNoticeList(final SnailOrdinaryListener listener) {
        AsyncHttpClient client = new AsyncHttpClient();

        CommonParams params = new CommonParams();
        params.put("iAppId", GameConfig.getInstance().getAppId() + "");

        Logger.d(TAG, "getNoticeList data is " + params.toString());

        client.get("http://api.gamestore.example/store/platform/announcement/user/list", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.d(TAG, "getNoticeList result is " + new String(responseBody));
                try {
                    String result = new String(responseBody, "UTF-8");
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    // On code 0 the table is filled from list. Any other code empties it, so
                    // JsonTable never keeps an older list after a rejected request. The listener
                    // receives the raw code either way.
                    if (code == 0) {
                        JSONObject listJson = obj.getJSONObject("list");
                        JsonTable.getInstance().parseData(listJson);
                    } else {
                        JsonTable.getInstance().clearData();
                    }
                    listener.result(code);
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage(), e);
                    // A parse error gives -7 and a transport failure gives -16, matching the
                    // payment paths.
                    listener.result(-7);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e(TAG, error.getMessage(), error);
                listener.result(-16);
            }

        });
    }

    /**
     * 获取公告数量
     */
    public static void getAnnouncementNum(final SnailOrdinaryListener listener) {
        // The listener receives a count, not a status: val on code 0, and 0 for every error. A
        // failure therefore looks the same as having no announcements.
        AsyncHttpClient client = new AsyncHttpClient();

        CommonParams params = new CommonParams();
        params.put("iAppId", GameConfig.getInstance().getAppId() + "");

        Logger.d(TAG, "getAnnouncementNum data is " + params.toString());

        client.get("http://api.gamestore.example/store/platform/announcement/user/num", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.d(TAG, "getAnnouncementNum result is " + new String(responseBody));
                try {
                    String result = new String(responseBody, "UTF-8");
                    JSONObject obj = new JSONObject(result);
                    int code = obj.getInt("code");
                    if (code == 0) {
                        int num = obj.getInt("val");
                        listener.result(num);
                    } else {
                        listener.result(0);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage(), e);
                    listener.result(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e(TAG, error.getMessage(), error);
                listener.result(0);
            }

        });
    }

    /**
     * 获取公告详情
     *
     */
    public static void getAnnouncementDetail(String announcementId) {
        AsyncHttpClient client = new AsyncHttpClient();

        CommonParams params = new CommonParams();
        params.put("nAnnouncementId", announcementId);

        Logger.d(TAG, "getAnnouncementDetail data is " + params.toString());

        client.get("http://api.gamestore.example/store/platform/announcement/user/detail", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.d(TAG, "getAnnouncementDetail result is " + new String(responseBody));
                try {
                    String result = new String(responseBody, "UTF-8");
                    JSONObject obj = new JSONObject(result);
                    // Reading code only makes a malformed body throw into the log. Nothing is
                    // stored or passed back.
                    obj.getInt("code");
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e(TAG, error.getMessage(), error);
            }

        });
    }

    /**
     * 查询配置
     */
    public static void queryConfig() {
        AsyncHttpClient client = new AsyncHttpClient();

        // Plain RequestParams are used, so unlike the other requests no user id or session is
        // sent.
        RequestParams params = new RequestParams();
        params.put("iAppId", GameConfig.getInstance().getAppId() + "");
        String iPlatformId = SdkServerUtil.getPlatformId();

        params.put("iPlatformId", iPlatformId);

        Logger.d(TAG, "QueryConfig data is " + params.toString());

        client.get("http://api.gamestore.example/store/platform/sdk/config", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Logger.d(TAG, "config result is " + new String(responseBody));
                        try {
                            String result = new String(responseBody, "UTF-8");
                            JSONObject obj = new JSONObject(result);

                            int code = obj.getInt("code");
                            // Rows are stored only when code is 0 and val is true. Any other reply
                            // leaves GameConfig as it was.
                            if (code == 0) {
                                Boolean val = obj.getBoolean("val");
                                if (val) {
                                    JSONObject list = obj.getJSONObject("list");
                                    JSONArray header = list.getJSONArray("header");
                                    JSONArray data = list.getJSONArray("data");
                                    if (header != null && data != null) {
                                        // The reply is a table: header holds the column names, and
                                        // each data row holds values in the same order. For header
                                        // [cFuncName, sConf, cStatus] and row [exchange, p, 1],
                                        // dataMap becomes {cFuncName=exchange, sConf=p,
                                        // cStatus=1}. That stores an exchange entry and sets
                                        // exchangeParam to p.
                                        for (int i = 0; i < data.length(); i++) {
                                            // 这里一行代表一条数据
                                            Map<String, String> dataMap = new HashMap<String, String>();
                                            // A row shorter than header throws on getString, which
                                            // ends the loop at that row.
                                            for (int j = 0; j < header.length(); j++) {
                                                String key = header.getString(j);
                                                String value = data.getJSONArray(i).getString(j);
                                                dataMap.put(key, value);
                                            }

                                            GameConfig gameConfig = GameConfig.getInstance();
                                            // A new FuncConfig is built per row as an inner
                                            // instance of the GameConfig singleton.
                                            GameConfig.FuncConfig funcConfig = gameConfig.new FuncConfig();
                                            funcConfig.funcName = dataMap.get("cFuncName").trim();
                                            funcConfig.conf = dataMap.get("sConf");
                                            // A missing cFuncName column or a non-numeric cStatus
                                            // throws and ends the loop. Rows stored before it stay
                                            // in funcConfigs.
                                            funcConfig.status = Integer.parseInt(dataMap.get("cStatus"));

                                            // The map is replaced only when it is null or empty.
                                            // Entries from an earlier call persist, and a row with
                                            // the same funcName overwrites the older one.
                                            if (gameConfig.funcConfigs == null || gameConfig.funcConfigs.size() == 0) {
                                                gameConfig.funcConfigs = new HashMap<>();
                                            }

                                            gameConfig.funcConfigs.put(funcConfig.funcName, funcConfig);
                                            // 兑换码的兑换参数（SnailExchangeFragment）
                                            if ("exchange".equals(funcConfig.funcName) && funcConfig.status == 1) {
                                                // A disabled exchange row leaves any exchangeParam
                                                // set earlier in place.
                                                gameConfig.exchangeParam = funcConfig.conf;
                                            }
                                        }
                                    }
                                }
                            }

                        } catch ( JSONException e ) {
                            Logger.w(TAG, e.getMessage());
                        } catch (Exception e) {
                            Logger.e(TAG, e.getMessage(), e);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Logger.e(TAG, error.getMessage(), error);
                    }

                });
    }

    /**
     * 上传游戏数据（等级、任务、消费、排名、好友数），签名为应用ID加各字段值（按字段名排序）
     */
    public static void submitTask(Map<String, String> task, final OnCommitCallback callback) {
        AsyncHttpClient client = new AsyncHttpClient();

        CommonParams params = new CommonParams();
        StringBuilder signSource = new StringBuilder(GameConfig.getInstance().getAppId() + "");
        // TreeMap sorts the keys, so the signature source follows key order. Entries with null
        // values are skipped for both the params and the signature. For app id 5 and task
        // {level=3, coin=10}, the source is "5" + "10" + "3" = "5103".
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(task).entrySet()) {
            if (entry.getValue() != null) {
                params.put(entry.getKey(), entry.getValue());
                signSource.append(entry.getValue());
            }
        }
        params.put(SdkConstants.SdkParamKeys.signKey, SdkServerUtil.getSign(signSource));

        Logger.d(TAG, "submitTask data is " + params.toString());

        client.post(SdkConstants.SdkParamKeys.URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "UTF-8");
                    Logger.d(TAG, "submitTask result is " + result);
                    // The callback gets the server code. It gets -7 when the body is not JSON with
                    // an integer code, and -16 on a transport failure.
                    callback.result(new JSONObject(result).getInt("code"));
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage(), e);
                    callback.result(-7);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.e(TAG, error.getMessage(), error);
                callback.result(-16);
            }

        });
    }

    /**
     * The reply goes to RedPacketCodeHandler, which stores the item and shows the share preview.
     * Nothing from this request is reported to the pay process.
     */
    private static void createRedPacket(final Activity activity,
                                        final String activityId, final String orderId) {
        AsyncHttpClient client = new AsyncHttpClient();
        CommonParams params = new CommonParams();
        params.put("iActivityId", activityId);
        params.put("nOrderId", orderId);

        Logger.d(TAG, "createRed params is " + params.toString());
        client.post("http://api.gamestore.example/store/platform/activity/user/redpacket/code", params, new RedPacketCodeHandler(activity));
    }

    /**
     * 游点支付成功后，解析红包信息并弹出分享框
     *
     * @param cActivityInfo 红包信息JSON
     */
    public static void handleRedPacketJson(final Activity activity, final String cActivityInfo) {
        try {
            JSONObject obj = new JSONObject(cActivityInfo);

            // Every field read here is required. Any missing one throws a JSONException and shows
            // the resource toast.
            final String sharePic = obj.getString("sharePic");

            String picUrlSuffix = UrlUtil.getFileSuffix(sharePic);

            Logger.d(TAG, "ananlyseRedPacketJson picUrlSuffix : " + picUrlSuffix);

            final String shareTitle = obj.getString("shareTitle");
            final String shareUrl = obj.getString("shareUrl");
            final String content = obj.getString("content");
            final String activityId = obj.getString("activityId");
            final String orderId = obj.getString("orderId");
            final String userId = obj.getString("userId");

            final String shareLogo = obj.getString("sharelogo");
            String iconUrlSuffix = UrlUtil.getFileSuffix(shareLogo);

            Logger.d(TAG, "ananlyseRedPacketJson iconUrlSuffix : " + iconUrlSuffix);

            final ShareInfo shareInfo = new ShareInfo();
            shareInfo.setTitle(shareTitle);
            shareInfo.setText(content);

            // The share link appends the activity, user and order ids as query parameters. For
            // example, base X with ids 7, 9 and 3 gives X?iActivityId=7&userId=9&orderId=3.
            StringBuilder sb = new StringBuilder(shareUrl);
            sb.append("?iActivityId=")
                    .append(activityId)
                    .append("&userId=").append(userId)
                    .append("&orderId=").append(orderId);
            Logger.d(TAG, "shareUrl: " + sb.toString());
            shareInfo.setUrl(sb.toString());
            boolean isFromCache = false;
            File cacheDir = activity.getCacheDir();
            cacheDir.mkdirs();

            // Cache names are activityId plus suffix for the background and activityId plus _icon
            // plus suffix for the icon. These match the names saveImageInCache writes below, so
            // each activity's images are reused on later calls.
            final File bgFile = new File(cacheDir, activityId + picUrlSuffix);
            final File iconFile = new File(cacheDir, activityId + "_icon" + iconUrlSuffix);

            // a cached background that no longer decodes is fetched again below
            Bitmap bg = bgFile.exists() ? BitmapFactory.decodeFile(bgFile.getAbsolutePath()) : null;
            // Cache hit: the dialog shows at once from disk and nothing is downloaded. The icon is
            // decoded too but is optional.
            if (bg != null) {
                Logger.d(TAG,"createRed==bgFile is "+bgFile.getAbsolutePath());
                isFromCache = true;
                Logger.d(TAG,"createRed==from cache");

                Logger.d(TAG,"createRed==iconFile is "+iconFile.getAbsolutePath());
                Bitmap icon = BitmapFactory.decodeFile(iconFile.getAbsolutePath());

                Logger.d(TAG, "bg:"+bg.getByteCount());
                Logger.d(TAG, "icon:"+(icon != null ? icon.getByteCount() : 0));
                // 分享图标缓存可能不存在
                if (icon != null) {
                    shareInfo.setBitmap(icon);
                }
                new SharePreviewDialog(activity, bg, cActivityInfo, shareInfo).show();
            }

            // 先下载分享图标(首次；没有图标时直接下载背景)
            if (!isFromCache) {
                // Downloads run in sequence, icon first and then the background inside the icon
                // callback. The background is fetched even when the icon is missing or
                // undecodable.
                downloadPic(shareLogo, new DownLoadPicListener() {

                    @Override
                    public void result(byte[] bytes) {
                        if (bytes != null) {
                            Bitmap iconBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            if (iconBitmap != null) {
                                shareInfo.setBitmap(iconBitmap);

                                saveImageInCache(activity, iconBitmap, activityId + "_icon", iconUrlSuffix);
                            }
                        }

                        // 再下载分享背景
                        downloadPic(sharePic, new DownLoadPicListener() {

                            @Override
                            public void result(byte[] bytes) {
                                // A null body, from a failed download or an empty URL, ends
                                // silently. Only bytes that do not decode show the toast.
                                if (bytes != null) {
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    if (bitmap == null) {
                                        DeviceInfo2.showToast("无法解析资源");
                                    } else {
                                        // Saved before the dialog is shown, so the next call with
                                        // the same activity id takes the cache path.
                                        saveImageInCache(activity, bitmap, activityId, picUrlSuffix);
                                        new SharePreviewDialog(activity, bitmap, cActivityInfo, shareInfo).show();
                                    }

                                }

                            }
                        });
                    }
                });
            }

        } catch (JSONException e) {
            Logger.w(TAG, e);
            DeviceInfo2.showToast("无法解析资源");
        }
    }

    /**
     * Returns true only when compress succeeded. The format comes from a substring match on the
     * suffix: .jpg gives JPEG, .png gives PNG, and anything else, such as .jpeg, is not saved, so
     * that image is downloaded again on every call.
     */
    private static boolean saveImageInCache(Activity activity, Bitmap bitmap, String name, String urlSuffix) {
        boolean isSaved = false;
        if (bitmap == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(urlSuffix)) {
            Logger.w(TAG, "saveImageInCache==null params");
        } else {
            Bitmap.CompressFormat fileFormat = null;
            if (urlSuffix.contains("jpg")) {
                fileFormat = Bitmap.CompressFormat.JPEG;
            } else if (urlSuffix.contains("png")) {
                fileFormat = Bitmap.CompressFormat.PNG;
            }
            if (fileFormat == null) {
                Logger.w(TAG, "saveImageInCache==null Bitmap.CompressFormat");
            } else {
                File file = new File(activity.getCacheDir(), name + urlSuffix);
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    isSaved = bitmap.compress(fileFormat, 100, fos);// png 没有质量一说
                    Logger.d(TAG, "saveImageInCache==save img:" + name + " saved:" + isSaved);
                } catch (FileNotFoundException e) {
                    Logger.w(TAG, "saveImageInCache==FileNotFoundException");
                    Logger.w(TAG, e);
                } finally {
                    // Flush and close run even when compress fails. An IOException here is logged
                    // and does not change the return value.
                    try {
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                    } catch (IOException e) {
                        Logger.w(TAG, "saveImageInCache==IOException");
                        Logger.w(TAG, e);
                    }
                }
            }
        }
        return isSaved;
    }

    /**
     * 下载图片（没有地址时结果为null）
     */
    public static void downloadPic(String picUrl, final DownLoadPicListener listener) {
        // For an empty URL the listener is called with null synchronously, before this method
        // returns. Otherwise it is called from the response handler with the body, or with null on
        // failure.
        if (TextUtils.isEmpty(picUrl)) {
            Logger.w(TAG, "downloadPic===url is null");
            listener.result(null);
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            Logger.d(TAG, "downloadPic url: " + picUrl);
            client.get(picUrl, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    Logger.d(TAG, "downloadPic onSucess ");
                    listener.result(responseBody);
                }

                public void onFailure(int statusCode, Header[] headers,
                                      byte[] bytes, Throwable throwable) {

                    Logger.e(TAG, "downloadPic failed");
                    Logger.e(TAG, throwable.getMessage(), throwable);
                    listener.result(null);

                }
            });

        }
    }
}
