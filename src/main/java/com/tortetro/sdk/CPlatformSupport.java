/*
 * Implements IPlatformSupport, whose methods take positional Object arrays, by forwarding them to
 * SnailCommplatform for login, logout, payment and stat uploads, and to BillingService for order
 * creation. init must run first, because it stores the game's SnailAnySDKListener and owner
 * Activity in static fields that the static platform callbacks report through. Platform result
 * codes are translated into the listener's codes: init 0 or 1, login 0/1/2, and payment
 * 1000/1001/1002. createOrderNo records the server id that payForProduct later sends as the pay
 * description, and submitLogin records the role name used by roleLevelUp.
 */
package com.tortetro.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.snail.billing.BillingService;
import com.snail.billing.DataCache;
import com.snail.billing.PaymentOrderCallback;
import com.tortetro.joinutil.SnailAnySDKListener;
import com.tortetro.mobilesdk.OnCommitCallback;
import com.tortetro.mobilesdk.OnInitCompleteListener;
import com.tortetro.mobilesdk.OnLoginProcessListener;
import com.tortetro.mobilesdk.OnLogoutListener;
import com.tortetro.mobilesdk.OnPayProcessListener;
import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.mobilesdk.SnailErrorCode;
import com.tortetro.mobilesdk.SnailMiscCallbackListener;
import com.tortetro.mobilesdk.entry.SnailAppInfo;
import com.tortetro.mobilesdk.entry.SnailBuyInfo;

public class CPlatformSupport implements IPlatformSupport{
	private static final String TAG = "appstore";
	/**
	 * Set to false by the only constructor and returned by channelhasSwitchAccount.
	 */
	private final boolean mChannelhasSwitchAccount;
	/**
	 * Partner id sent with every BillingService order.
	 */
	private final String PARTNERID = "8";
	private static CPlatformSupport staInst = null;
	private static boolean mIsLandScape = false;
	private static boolean mIsBgTransparent = true;
	protected static boolean isAccessTokenValid = true;
	private static boolean mDebugMode = false;
	private static String mAccessToken = null;
	static boolean smIsCreatedFloatView = false;
	/**
	 * Saved by login and initSDK. switchAccount, onDestroy and the login and logout callbacks
	 * reuse it, since they receive no activity of their own.
	 */
	private static Activity mOwnnerActivity;
	/**
	 * Static so the static callback objects can reach it; it is null until init runs.
	 */
	private static SnailAnySDKListener snailAnySDKListener;
	private static int snailAppId=0;
	private static String snailAppKey="";
	private static String strRoleName;
	/**
	 * Server id from the latest createOrderNo, sent by payForProduct; it is empty before any
	 * order.
	 */
	private String  serverId="";
	
	public CPlatformSupport (){
		mChannelhasSwitchAccount = false;
	}
	
	/****************** AnySDK接口实现 ******************/	
	@Override
	public void init(Object[] objs) {
		// objs holds, in order: the activity, app id, app key, orientation (0 means landscape),
		// the debug flag as text, and the listener.
		Activity activity = (Activity)objs[0];		
		int appId=Integer.valueOf(objs[1].toString());
		String appKey=objs[2].toString();
		int orientation=Integer.valueOf((objs[3].toString())).intValue();
		boolean isDebugMode=Boolean.valueOf((objs[4].toString())).booleanValue();
		snailAnySDKListener=(SnailAnySDKListener)objs[5];
		initSDK(activity, appId, appKey, orientation, isDebugMode, snailAnySDKListener);
	}

	@Override
	public void createOrderNo(Object[] objs) {
		// objs holds, in order: the activity, game id, server id, account id and goods id.
		Activity activity = (Activity)objs[0];
		String strGameID=objs[1].toString();
		String strServrID=objs[2].toString();
		String strAccountID=objs[3].toString();
		String strGoodsID=objs[4].toString();
		serverId=strServrID;
		// In debug mode the shared billing cache is switched to sandbox; this class only ever sets
		// that flag to true.
		if(mDebugMode)
		{
			DataCache.getInstance().isSandbox=true;
		}
		
		 PaymentOrderCallback paymentOrderCallback = new PaymentOrderCallback() {

				@Override
				public void onPaymentOrderCallback(String orderId) {
					// The order id is passed unchanged to the game listener.
					snailAnySDKListener.onPaymentCreateNoOrderCallback(orderId);
				}
			 };
		BillingService.createOrderNo(activity, PARTNERID, strGameID, strServrID, strAccountID, null, paymentOrderCallback);
	}

	@Override
	public void exitGame(Object[] objs) //退出确认对话框
	{
		final Activity activity = (Activity)objs[0];
		String message = "确定退出游戏";
		String btnOK = "确定";
		String btnCancle = "取消";
		// The dialog is not cancelable, so only its buttons close it; OK finishes the calling
		// activity.
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message).setCancelable(false).setPositiveButton(btnOK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				activity.finish();

			}
		}).setNegativeButton(btnCancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		
	}

	@Override
	public void login(Object[] objs) 
	{
		Activity activity = (Activity)objs[0];
		// Saved so that the static login callback can attach its floating view to this activity.
		mOwnnerActivity = activity;
		SnailCommplatform.getInstance().snailLogin(activity, smloginProcessListener);
		Log.w(TAG, "SnailCommplatform.snailLogin");		
	}
	
	@Override
	public void submitLogin(Object[] objs) {
		// objs[1] is the role name, kept for later level uploads; the other entries are ignored.
		strRoleName=objs[1].toString();
	}

	@Override
	public void createRole(Object[] objs) {

	}

	@Override
	public void payProduct(Object[] objs) {
		// objs holds, in order: the activity, serial, product id, amount, price, product name,
		// description, user id and callback URL.
		Activity activity = (Activity)objs[0];
		String serial = objs[1].toString();
		String productid = objs[2].toString();
		int amont=Integer.valueOf(objs[3].toString());
		int price=Integer.valueOf(objs[4].toString());
		String productName=objs[5].toString();
		String desc = objs[6].toString();
		String userId=objs[7].toString();
		String backURL=objs[8].toString();
		// An empty callback URL only raises a toast; the payment still goes ahead.
		if("".equals(backURL) || backURL == null){
			Toast.makeText(activity, "支付回调地址为空", Toast.LENGTH_SHORT).show();
		}
		payForProduct(activity, productid, serial, amont, price, price, productName, desc, userId, backURL);
	}

	@Override
	public void logout(Object[] objs) {
		Activity activity = (Activity)objs[0];
		SnailCommplatform.getInstance().snailLogout(activity);
		Log.w(TAG, "Logout");
		
	}
	
	@Override
	public void switchAccount() {
		// Uses the activity stored by the last login or init, since this method takes no
		// arguments.
		SnailCommplatform.getInstance().snailLogout(mOwnnerActivity);		
	}

	@Override
	public boolean channelhasSwitchAccount() {
		return mChannelhasSwitchAccount;
	}

	@Override
	public void enterUserCenter(Object[] objs) {

	}

	@Override
	public void appOnCreate(Object[] objs) {

	}

	@Override
	public void appOnTerminate(Object[] objs) {

	}

	@Override
	public void appAttachBaseContext(Object[] objs) {

	}

	@Override
	public void onActivityResult(Object[] objs) {
		// objs holds the request code, result code and data. Request 1000 is the OBOX pay app that
		// the purchase started (OrderSubmitHandler): paid → 0, cancelled → -2002, else -2005.
		if (Integer.valueOf(objs[0].toString()) == 1000) {
			int resultCode = Integer.valueOf(objs[1].toString());
			SnailMiscCallbackListener.finishPayProcess(resultCode == Activity.RESULT_OK ? 0
					: resultCode == Activity.RESULT_CANCELED ? -2002 : -2005);
		}
	}

	@Override
	public void onNewIntent(Object[] objs) {
		Intent intent = (Intent)objs[0];		
		
		Log.w(TAG, "onNewIntent=-----mDebugMode  before-------" + mDebugMode);
		// Each new intent resets debug mode. A missing extra reads as false, so only an intent
		// carrying debugMode=true keeps it on.
		mDebugMode = intent.getBooleanExtra("debugMode", false);
		if (mDebugMode){
		}
		else{			
		}
		Log.w(TAG, "onNewIntent=-----mDebugMode----after---" + mDebugMode);
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onPause() {
		SnailCommplatform.getInstance().snailOnPause();
	}

	@Override
	public void onResume() {
		SnailCommplatform.getInstance().snailOnResume();
	}

	@Override
	public void onStop() {
		
	}

	@Override
	public void onDestroy() {
		SnailCommplatform.getInstance().destoryFloatView(mOwnnerActivity);
	}

	@Override
	public void onRestart() {
		
	}
	
	private void initSDK(Activity activity, int appId, String appKey, 
			int orientation, boolean isDebugMode,
			SnailAnySDKListener snailAnySDKListener){
		mOwnnerActivity = activity;
		mDebugMode = isDebugMode;
		
		// Orientation 0 selects landscape; any other value selects portrait.
		mIsLandScape = (orientation == 0);		
		ApplicationInfo appInfo;
		try {
			// If the lookup throws, including when the meta-data bundle is absent, the error is
			// printed and the previous static id and key are used, which start as 0 and empty.
			appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),PackageManager.GET_META_DATA);
			snailAppId=appInfo.metaData.getInt("APPID");
			snailAppKey=appInfo.metaData.getString("APPKEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the passed appId is logged; the platform receives the meta-data values.
		Log.w(TAG, "Init appid=" + appId);
		SnailAppInfo snailAppInfo = new SnailAppInfo();	
		snailAppInfo.setAppId(snailAppId);
		snailAppInfo.setAppKey(snailAppKey);
		
		SnailCommplatform.getInstance().snailInit(mOwnnerActivity, snailAppInfo, smOninitComplateListener);
		SnailCommplatform.getInstance().snailSetScreenOrientation(mIsLandScape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// When the platform reports a logout, the session is closed on the owner activity and the
		// game receives a switch-account result of 100 with an empty message.
		SnailCommplatform.getInstance().snailSetLogoutListener(new OnLogoutListener() {				
			@Override
			public void result() {
				SnailCommplatform.getInstance().snailLogout(mOwnnerActivity);
				snailAnySDKListener.onSwitchAccountFinished(100,"");				
			}
		});
	}
	
	private static final OnInitCompleteListener smOninitComplateListener = new OnInitCompleteListener() {		
		@Override
		public void onComplete(int resultcode) {
			int ret = 1;
			// Only platform code 0 maps to 0; code 1 and every other code are reported as 1.
			if (0 == resultcode) {
				ret = 0;
			} else if (1 == resultcode) {
				ret = 1;
			} else {
				ret = 1;
			}

			Log.w(TAG, "snailInit callback code=" + resultcode);
			snailAnySDKListener.onInitFinished(ret);
		}
	};
	
	private static final OnLoginProcessListener smloginProcessListener = new OnLoginProcessListener() {		
		@Override
		public void finishLoginProcess(int resultcode) {
			int ret = 1; // 0,cancel,1,fail,2success
			String uin="";
			String sessionid="";
			String completeString = "";
			
			// On success the game gets 2, the uin, the session id and "#cjg_gmid" + session + ","
			// + uin. For session "s1" and uin "42" that string is "#cjg_gmids1,42". The floating
			// view is also created here.
			if (SnailErrorCode.SNAIL_COM_PLATFORM_SUCCESS == resultcode) {
				uin= SnailCommplatform.getInstance().getLoginUin();
				sessionid=SnailCommplatform.getInstance().getSessionId();
				ret = 2;
				completeString="#cjg_gmid"+sessionid+","+uin;
				SnailCommplatform.getInstance().createFloatView(mOwnnerActivity, true);
				smIsCreatedFloatView = true;
			}else if(SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_CANCEL == resultcode){
				ret = 0;
				
			}else {
				ret = 1;
				
			}
			Log.w(TAG, "snailLogin callback code=" + resultcode +",uin="+uin);
			snailAnySDKListener.onLoginFinished(ret, uin, sessionid,completeString);
		}
	};
	

	private static OnPayProcessListener smOnPayProcessListn = new OnPayProcessListener() {
		@Override
		public void finishPayProcess(int resultcode) {
			// Maps platform codes to game codes: 0 to 1000, -2005 to 1001, -2002 to 1002. Any
			// other code sends nothing to the game.
			switch (resultcode) {
			case 0:
				Log.w(TAG, "snailUniPay callback and code = SNAIL_COM_PLATFORM_SUCCESS");
				snailAnySDKListener.onPayCallback(1000,"");
				break;
			case -2005:
				Log.w(TAG, "snailUniPay callback and code = SNAIL_COM_PLATFORM_ERROR_PAY_FAILURE");
				snailAnySDKListener.onPayCallback(1001,"");
				break;
				
			case -2002:
				Log.w(TAG, "snailUniPay callback and code = SNAIL_COM_PLATFORM_ERROR_PAY_CANCEL");
				snailAnySDKListener.onPayCallback(1002,"");
				
				break;
			}
		}
	};
	
	/**
	 * This and the following commit callbacks only log the upload result; nothing reaches the game
	 * listener.
	 */
	private static OnCommitCallback smOnLevelUploadListn = new OnCommitCallback() {
		@Override
		public void result(int resultcode) {
			if(resultcode == 0){
				Log.w(TAG, "snailLevelUpload succ");
			}else{
				Log.w(TAG, "snailLevelUpload failed");				
			}		
		}
	};
	
	private static OnCommitCallback smOnSubmitTask = new OnCommitCallback() {
		@Override
		public void result(int resultcode) {			
			if(resultcode == 0){
				Log.w(TAG, "snailSubmitTask succ");
			}else{
				Log.w(TAG, "snailSubmitTask failed");				
			}			
		}
	};
	
	private static OnCommitCallback smOnSubmitCost = new OnCommitCallback() {
		@Override
		public void result(int resultcode) {
			if(resultcode == 0){
				Log.w(TAG, "snailCost succ");
			}else{
				Log.w(TAG, "snailCost failed");				
			}			
		}
	};
	
	private static OnCommitCallback smOnRank = new OnCommitCallback() {
		@Override
		public void result(int resultcode) {
			if(resultcode == 0){
				Log.w(TAG, "snailRank succ");
			}else{
				Log.w(TAG, "snailRank failed");				
			}			
		}
	};
	
	private static OnCommitCallback smOnFriendNum = new OnCommitCallback() {
		@Override
		public void result(int resultcode) {
			if(resultcode == 0){
				Log.w(TAG, "snailFriendNum succ");
			}else{
				Log.w(TAG, "snailFriendNum failed");				
			}			
		}
	};
	

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static CPlatformSupport getInstance()
	{
		if(null==staInst){
			staInst=new CPlatformSupport();
		}
		return staInst;
	}

	private void payForProduct(Activity activity,String productid,String serial,int amount, int price, int cost,
			String productName, String desc,String userId, String backURL) 
	{
		int payError;
		SnailBuyInfo sbi = new SnailBuyInfo();
		
    	sbi.setSerial(serial);
    	sbi.setProductId(productid);
    	sbi.setProductName(productName);
    	sbi.setProductPrice(price);
		// The pay description is the server id saved by createOrderNo, and is empty if no order
		// was created first.
		sbi.setPayDescription(serverId);
		Log.w(TAG, "serial=" + sbi.getSerial() + " productId=" + sbi.getProductId() + " productName=" + sbi.getProductName() + " price=" + sbi.getProductPrice() + " desc=" + sbi.getPayDescription());
		
		// A nonzero return is an immediate failure: a toast, and the game hears 1001 (failed).
		// Otherwise the outcome arrives through smOnPayProcessListn.
		payError = SnailCommplatform.getInstance().snailUniPay(sbi, activity, smOnPayProcessListn);
		if(payError != 0){
			CharSequence text = "支付失败";
			int duration = Toast.LENGTH_SHORT;
			Toast.makeText(activity, text, duration).show();		
			// Checked because this can run before init has stored a listener.
			if (snailAnySDKListener != null) {
				snailAnySDKListener.onPayCallback(1001,"");
			}
		}
	}
	
	@Override
	public void roleLevelUp(Object[] objs) {
		Activity activity = (Activity)objs[0];
		// objs holds, in order: the activity, level, server name and server id. Here the id comes
		// after the name, unlike in the other upload methods.
		int nRoleLevel = Integer.valueOf(objs[1].toString()).intValue();
		String strServrName = objs[2].toString();
		String strServrID= objs[3].toString();
		
		// An empty or non-numeric server id throws NumberFormatException to the caller.
		// strRoleName is null if submitLogin never ran.
		int serverId_temp = Integer.valueOf(strServrID).intValue();
		SnailCommplatform.getInstance().snailLevelUpload(activity, nRoleLevel, serverId_temp, strServrName, strRoleName, smOnLevelUploadListn);

	}

	@Override
	public void roleSubmitTask(Object[] objs) {
		Activity activity = (Activity)objs[0];	
		int iTaskID = Integer.valueOf(objs[1].toString()).intValue();
		String strTaskName = objs[2].toString();
		String strServrID= objs[3].toString();
		String strServrName = objs[4].toString();
		// An empty server id is read as server 0 rather than failing the parse.
		if (strServrID.isEmpty()) {
			strServrID = "0";
		}
		int serverId_temp = Integer.valueOf(strServrID).intValue();
		
		SnailCommplatform.getInstance().snailSubmitTask(activity, iTaskID, strTaskName, serverId_temp, strServrName, smOnSubmitTask);
		
	}
	
	@Override
	public void costSubmit(Object[] objs) {
		Activity activity = (Activity)objs[0];
		int iCost = Integer.valueOf(objs[1].toString()).intValue();
		String strServrID= objs[2].toString();
		String strServrName = objs[3].toString();
		if (strServrID.isEmpty()) {
			strServrID = "0";
		}
		int serverId_temp = Integer.valueOf(strServrID).intValue();
		
		SnailCommplatform.getInstance().snailCost(activity, iCost, serverId_temp, strServrName, smOnSubmitCost);

	}
	
	@Override
	public void refreshRank(Object[] objs) {
		Activity activity = (Activity)objs[0];
		int iRank = Integer.valueOf(objs[1].toString()).intValue();
		String strServrID= objs[2].toString();
		String strServrName = objs[3].toString();		
		
		// There is no empty-id fallback here, so an empty or non-numeric id throws
		// NumberFormatException.
		int serverId_temp = Integer.valueOf(strServrID).intValue();
		SnailCommplatform.getInstance().snailRank(activity, iRank, serverId_temp, strServrName, smOnRank);

	}
	
	@Override
	public void friendNum(Object[] objs) {
		Activity activity = (Activity)objs[0];
		int iFriends = Integer.valueOf(objs[1].toString()).intValue();
		String strServrID= objs[2].toString();
		String strServrName = objs[3].toString();		
		// A bad server id is caught and logged, and the friend count is then not sent.
		try {
			int serverId_temp = Integer.valueOf(strServrID).intValue();
			SnailCommplatform.getInstance().snailFriendNum(activity, iFriends, serverId_temp, strServrName, smOnFriendNum);
		} catch (NumberFormatException e) {
			Log.e(TAG, e.getMessage());
		}
		

	}
}
