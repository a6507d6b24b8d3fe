/*
 * Runs one scripted pass through the SDKs the way a game would, where each callback starts the
 * next step: init, login, role and order calls, product payment, booster and screenshot share,
 * one-key billing login, recharge, store charge, statistics and voice registration, then the
 * Yandex page. Every report goes through print into the static heard list, which a test driver
 * polls to see how far the chain has got. The activity passes itself as the listener to
 * CPlatformSupport.init, so init (in onCreate) must come before any other platform call. Lifecycle
 * events are passed on to the platform, and quit is not part of the chain and is called from
 * outside.
 */
package com.example.securitygame;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.brilaria.SnailShare;
import com.brilaria.model.SinaShareConf;
import com.brilaria.model.WXShareConf;
import com.cyrorel.BillingActivity;
import com.cyrorel.data.DataCache;
import com.cyrorel.data.ImportParams;
import com.cyrorel.yandex.YanexWebViewPage;
import com.snail.billing.BillingService;
import com.snail.billing.LoginCallback;
import com.snail.pay.ChargeParams;
import com.snail.pay.SnailPay;
import com.snail.pay.StoreParams;
import com.snail.pay.listener.LoginListener;
import com.snail.pay.listener.PaymentCenterListener;
import com.snail.pay.listener.PaymentListener;
import com.snail.statistics.SnailStatistics;
import com.taldelor.voicechannel.unity3d.listener.UnityMessageListener;
import com.tortetro.joinutil.SnailAnySDKListener;
import com.tortetro.mobilesdk.process.ProcessBooster;
import com.tortetro.sdk.CPlatformSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * A short example game: it calls the SDKs' public entry points as a game does, the plug-in
 * CPlatformSupport first, and prints every callback that they report.
 */
public class ExampleGame extends Activity implements SnailAnySDKListener {

	/** every callback heard, in order */
	public static final List<String> heard = new ArrayList<String>();

	/**
	 * Adds the line to heard before printing it, so a driver can check progress by exact string
	 * match; heard is static, so it keeps lines across activity instances in one process.
	 */
	static void print(String line) {
		heard.add(line);
		System.out.println("[game] " + line);
	}

	/**
	 * The one shared platform instance from getInstance; every call below passes it an Object
	 * array whose first element is this activity.
	 */
	final CPlatformSupport platform = CPlatformSupport.getInstance();

	/** the player's id on the platform, after login */
	String uin;

	/** the voice engine calls this listener; it hands each event on to the Unity objects registered */
	public final UnityMessageListener voice = new UnityMessageListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation is fixed before init, which is also told portrait; the last element of the
		// init array is this activity again, as the listener that hears onInitFinished.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// app id and key (the SDK sends the manifest's APPID/APPKEY), portrait (1), no debug mode
		platform.init(new Object[] { this, 2001, "stand-in-app-key", 1, false, this });
	}

	@Override
	protected void onPause() {
		super.onPause();
		platform.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		platform.onResume();
	}

	@Override
	protected void onDestroy() {
		// Teardown runs in the reverse order of onPause and onResume: the platform is released
		// before super.onDestroy, while the activity is not yet destroyed.
		platform.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onInitFinished(int ret) {
		print("CPlatformSupport.init -> onInitFinished " + ret + " (0 ok, 1 failed)");
		// Only 0 goes on to login; any other result ends the chain here, so none of the later
		// steps run.
		if (ret == 0) {
			platform.login(new Object[] { this });
		}
	}

	@Override
	public void onLoginFinished(int ret, String uin, String session, String complete) {
		print("CPlatformSupport.login -> onLoginFinished " + ret + " (2 ok, 0 cancelled, 1 failed), uin " + uin
				+ ", " + complete);
		// Only 2 counts as a login; uin is kept in the field because payProduct needs it later,
		// and of the three calls only createOrderNo's answer, onPaymentCreateNoOrderCallback,
		// continues the chain.
		if (ret == 2) {
			this.uin = uin;
			platform.submitLogin(new Object[] { this, "勇者" });
			platform.roleLevelUp(new Object[] { this, 10, "一区", "1" });
			platform.createOrderNo(new Object[] { this, "2001", "1", uin, "g1" });
		}
	}

	@Override
	public void onPaymentCreateNoOrderCallback(String jsonString) {
		// The whole JSON answer of createOrderNo goes back to payProduct as the order argument,
		// together with the uin saved at login; the chain goes on in onPayCallback.
		print("CPlatformSupport.createOrderNo -> " + jsonString);
		// product 7 for 60 on that order number; the player has no points, so the SDK asks to recharge
		platform.payProduct(new Object[] { this, jsonString, "7", 1, 60, "元宝", "60元宝", uin,
				"http://game.example/paid" });
	}

	@Override
	public void onPayCallback(int ret, String msg) {
		// The chain goes on whatever the code is, so a failed or cancelled payment still reaches
		// the later steps.
		print("CPlatformSupport.payProduct -> onPayCallback " + ret + " " + msg + " (1000 paid, 1001 failed, 1002 cancelled)");
		boosterAndShare();
	}

	/** the game's "speed up" button, then a screenshot shared through ShareSDK */
	void boosterAndShare() {
		// The booster is built only for its effect; the reference is dropped at once.
		new ProcessBooster(this);
		print("ProcessBooster shown");
		// The order is init, platform settings, listener, then shareScreenShot; the listener must
		// be set before the share starts, because only its onShareResult leads on to billing().
		SnailShare share = SnailShare.getInstance();
		share.init(this);
		SinaShareConf sina = new SinaShareConf();
		// Sina takes Id and SortId 1 and WeChat takes 3, which leaves 4 free for WeChat moments,
		// served by the same WXShareConf at Id+1 and SortId+1.
		sina.setId(1);
		sina.setSortId(1);
		sina.setAppKey("sina-key");
		WXShareConf wechat = new WXShareConf();
		wechat.setId(3);
		wechat.setSortId(3);
		wechat.setAppId("wxstandinappid");
		share.initShareSDKConf(this, "sharesdk-key", sina, wechat);
		share.setonShareClickListener(new SnailShare.OnShareClickListener() {
			@Override
			public void onShareResult(int resultId) {
				print("SnailShare.shareScreenShot -> " + resultId + " (1 done, 2 failed, 3 cancelled)");
				// billing runs whatever the share result is.
				billing();
			}
		});
		share.shareScreenShot("来战", "我在玩这款游戏", getCacheDir() + "/shot.png", this);
	}

	@Override
	public void onSwitchAccountFinished(int ret, String msg) {
		// Not part of the chain: it only records the report.
		print("onSwitchAccountFinished " + ret + " " + msg);
	}

	/** the billing SDK's own one-key login */
	void billing() {
		// null is passed as the third argument; of the two values the callback gets, only the
		// account is passed on to charge.
		BillingService.oneKeyLogin(this, "2001", null, new LoginCallback() {
			@Override
			public void onLoginCallback(String account, String pwd) {
				print("BillingService.oneKeyLogin -> account " + account + ", password " + pwd);
				charge(account);
			}
		});
	}

	/** the recharge screen for the account; the player leaves it without paying */
	void charge(final String account) {
		ChargeParams params = new ChargeParams();
		params.setAccount(account);
		params.setGameId("2001");
		params.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 222 and 9 are passed as given; the listener moves on to storeCharge whatever resultCode
		// it gets.
		SnailPay.gameCharge(this, 222, 9, params, new PaymentListener.OnFinishListener() {
			@Override
			public void finishPayProcess(int resultCode) {
				print("SnailPay.gameCharge -> " + resultCode + " (1 paid, 2 failed or left)");
				storeCharge(account);
			}
		});
	}

	/** the store's payment centre; the game plays the store host and logs its player in when asked */
	void storeCharge(final String account) {
		// The login listener is static and is set before storeCharge starts, so it is already in
		// place when the payment centre asks the host to log in; it answers with the account from
		// billing and a JSON object holding only that account.
		PaymentCenterListener.setOnLoginListener(new PaymentCenterListener.OnLoginListener() {
			@Override
			public void loginProcess(Activity activity, LoginListener listener) {
				print("PaymentCenterListener.loginProcess -> the host logs in " + account);
				listener.setAccountName(account, "{\"account\":\"" + account + "\"}");
			}
		});
		StoreParams params = new StoreParams();
		params.setGameId("2001");
		params.setMobileSmsUrl("http://app.gamestore.example/pay/store/sms");
		params.setMobileDataWebUrl("http://app.gamestore.example/pay/store/data");
		params.setGameUrl("http://app.gamestore.example/pay/store/game");
		// statistics follows whatever resultCode the store reports.
		SnailPay.storeCharge(this, params, new PaymentCenterListener.OnFinishListener() {
			@Override
			public void finishPayProcess(int resultCode) {
				print("SnailPay.storeCharge -> " + resultCode + " (1 paid, 2 failed or left)");
				statistics();
			}
		});
	}

	/** the statistics SDK: the device profile and region, then two events; the voice bridge for Unity */
	void statistics() {
		// initUserAgent runs before the two events are committed; the driver later waits until
		// both have reached the statistics routes.
		SnailStatistics.initUserAgent(this, false, "2001", "android", "1.0");
		SnailStatistics.commitOneEvent(this, "http://api.app1.example/statistics/event?e=start", "", null);
		SnailStatistics.commitOneEvent(this, "http://api.app1.example/statistics/event?e=level", true, "lv5");
		// From here the voice listener passes events on to the Unity object VoiceRoot; the driver
		// later calls the listener directly, as the voice engine would.
		voice.registerCallback("VoiceRoot");
		print("statistics sent; voice bridge registered for VoiceRoot");
		yandex();
	}

	/** the Yandex store page, opened with the stand-in's sign-in URL; the player closes it */
	void yandex() {
		// The application context must be set before startPage, because when no BillingActivity is
		// running that call starts one from the engine's application context.
		com.cyrorel.os.MyEngine.getEngine().setApplicationContext(getApplicationContext());
		ImportParams params = new ImportParams();
		params.productId = "gold_100";
		params.order = "G-1001";
		params.billingCallback = new ImportParams.BillingCallback() {
			@Override
			public void onCallback(int code, String action, String[] args) {
				print("Yandex payment -> " + code + " " + action);
			}
		};
		// Only the URL travels in the Bundle; the product, order and callback are left in the
		// DataCache singleton for the page to pick up.
		DataCache.getInstance().importParams = params;
		Bundle args = new Bundle();
		args.putString(YanexWebViewPage.URL, "http://oauth.yandex.example/authorize?response_type=token&client_id=example-game");
		BillingActivity.startPage(YanexWebViewPage.class, args);
		// This line marks the end of the chain: the driver stops polling once it is in heard and
		// control is back on the game.
		print("Yandex sign-in page opened");
	}

	/** the player quits: logout, then the exit dialog */
	void quit() {
		// logout is called before exitGame; the driver then answers the exit dialog.
		platform.logout(new Object[] { this });
		platform.exitGame(new Object[] { this });
	}
}
