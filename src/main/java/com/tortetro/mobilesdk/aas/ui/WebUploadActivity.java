package com.tortetro.mobilesdk.aas.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tortetro.mobilesdk.OnLoginProcessListener;
import com.tortetro.mobilesdk.OnPayProcessListener;
import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.aas.logic.SdkServerUtil;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.ImageUtils;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.UploadUtil;
import com.tortetro.sdkcore.util.UriUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WebUploadActivity extends SnailBasicActivity {
	private static String URL_EXTRA_KEY = "url";

	WebView webView;

	private String currentUrl = "";

	/**
	 * Stays null until onCreate sets it; isInCacheDir and onDestroy both check for null.
	 */
	private String cacheDirPath;

	/**
	 * width, height and size are set by the page through initBitmapAttribute, stay 0 until then,
	 * and are passed to ImageUtils.loadSampledImage.
	 */
	private int width;

	private int height;

	private int size;

	/**
	 * A path's index in this list is the image id shared with the page; entries are only ever
	 * appended, so an id keeps meaning the same file while the activity lives.
	 */
	private ArrayList<String> imagePaths = new ArrayList<>();

	/**
	 * The url travels as the "url" extra; onCreate finishes at once if it is missing or empty.
	 */
	public static void start(Context context, String url) {
		Intent intent = new Intent(context, WebUploadActivity.class);
		intent.putExtra(URL_EXTRA_KEY, url);
		context.startActivity(intent);
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			currentUrl = getIntent().getStringExtra(URL_EXTRA_KEY);
		}
		if (TextUtils.isEmpty(currentUrl)) {
			finish();
			return;
		}

		// Resized images are written under this directory and removed in onDestroy.
		cacheDirPath = getCacheDir().toString() + "/snailsdkimage/";

		webView = new WebView(WebUploadActivity.this);
		contentFrame.addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// The settings and the bridge are installed before loadUrl, so the first page load already
		// sees AndroidInterface and the changed user agent.
		configureWebView();
		webView.loadUrl(currentUrl);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void configureWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);

		// Page scripts reach the inner class as window.AndroidInterface; its methods run off the
		// UI thread, which is why the ones that touch views or start activities post to
		// runOnUiThread.
		webView.addJavascriptInterface(new AndroidInterface(), "AndroidInterface");
		String uaString = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(uaString + " FreeStoreGame");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the page's own host loads here, beside the bridge; other sites open in the browser.
				if (isPageHost(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Returning true in every case means the WebView never navigates by itself;
				// same-host links are loaded explicitly, and a failure to start an outside viewer,
				// for example when no app handles the scheme, is only printed.
				return true;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				WebResourceResponse scriptLoader = null;
				// Serves local image files addressed as http://localhost<path>
				if (url.indexOf("http://localhost") == 0) {
					try {
						File file = new File(url.substring("http://localhost".length()));
						if (isInCacheDir(file)) {
							FileInputStream fileInputStream = new FileInputStream(file);
							scriptLoader = new WebResourceResponse("image/png", "UTF-8", fileInputStream);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					scriptLoader = super.shouldInterceptRequest(view, url);
				}
				return scriptLoader;
			}
		});
	}

	/**
	 * Hosts are compared ignoring case against the URL opened in onCreate; if either URL has no
	 * host the result is false, so such links go to an outside app.
	 */
	private boolean isPageHost(String target) {
		String host = Uri.parse(currentUrl).getHost();
		return target != null && host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
	}

	private boolean isInCacheDir(File file) throws IOException {
		if (cacheDirPath == null) {
			return false;
		}
		// Canonical paths resolve ".." and symlinks before the prefix test, and the added
		// separator keeps a sibling such as snailsdkimage2 from matching;
		// /cache/snailsdkimage/../x.png becomes /cache/x.png and fails.
		String base = new File(cacheDirPath).getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	@Override
	protected final View findViewByName(String name) {
		return findViewById(getIdByName(name));
	}

	@Override
	protected final int getIdByName(String name) {
		return DeviceInfo2.getResId(this, name, "id");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 10 comes from openImageChooser and 11 from bindPhoneNum.
		if (requestCode == 10) {
			if (data != null && resultCode == RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					try {
						String path = UriUtil.getPath(this, uri);
						if (path != null) {
							new ProcessImageTask().execute(path);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// A cancelled pick, a missing uri, an unresolved path or an exception all end here and
			// report id -1 with an empty URL; the success branch returned early and reports later
			// from onImageProcessed.
			evaluateJavascript("javascript:OnImageChooser(-1,'')");
		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			if(null != webView) {
				webView.reload();
			}
		}
	}

	final class ProcessImageTask extends AsyncTask<String, Integer, ImageUtils.ImageInfo> {

		private ImageUtils.ImageInfo processImage(String... params) {
			if (params.length > 0) {
				String originImagePath = params[0];
				// Runs on the background thread with whatever width, height and size the page last
				// set.
				return ImageUtils.loadSampledImage(originImagePath, width, height, size, cacheDirPath);
			}
			return null;
		}

		private void notifyResult(ImageUtils.ImageInfo imageInfo) {
			// Called from onPostExecute, so the page callback runs on the UI thread.
			super.onPostExecute(imageInfo);
			WebUploadActivity.this.onImageProcessed(imageInfo);
		}

		@Override
		protected ImageUtils.ImageInfo doInBackground(String... params) {
			return processImage(params);
		}

		@Override
		protected void onPostExecute(ImageUtils.ImageInfo imageInfo) {
			notifyResult(imageInfo);
		}
	}

	/**
	 * The new image's id is its list index: the first image gets 0 and the third gets 2. Before
	 * Honeycomb the page gets the id but no preview URL.
	 */
	public final void onImageProcessed(ImageUtils.ImageInfo imageInfo) {
		if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getOutputPath())) {
			imagePaths.add(imageInfo.getOutputPath());
			int imageId = imagePaths.size() - 1;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				evaluateJavascript("javascript:OnImageChooser(" + imageId + ",'http://localhost"
						+ imageInfo.getOutputPath() + "')");
			} else {
				evaluateJavascript("javascript:OnImageChooser(" + imageId + ",'')");
			}
		} else {
			evaluateJavascript("javascript:OnImageChooser(-1,'')");
		}
	}

	final class UploadImageTask extends AsyncTask<String, Integer, String> implements UploadUtil.OnUploadListener {

		private int id;

		private int progress = 0;

		public UploadImageTask(int id) {
			this.id = id;
		}

		private String uploadFile(String... params) {
			try {
				// The id comes from the page; an out-of-range id or a missing server path returns
				// null, which onPostExecute reports as a failure.
				if (params.length > 0 && id >= 0 && id < imagePaths.size()) {
					String imagePath = imagePaths.get(id);
					String serverPath = params[0];
					GameConfig gameConfig = GameConfig.getInstance();
					String postUrl = serverPath + "?nUserId=" + GameConfig.getUserId(getApplicationContext())
							+ "&cIdentity=" + GameConfig.getIdentity(getApplicationContext()) + "&nAppId="
							+ gameConfig.getAppId();
					File file = new File(imagePath);
					return UploadUtil.upload(file, postUrl, this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected String doInBackground(String... params) {
			return uploadFile(params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Failure covers both cancellation and a null or empty server response.
			if (isCancelled() || TextUtils.isEmpty(result)) {
				evaluateJavascript("javascript:OnUploadFailed(" + id + ")");
				DeviceInfo2.showToastInternal("上传失败！", Toast.LENGTH_SHORT);
			} else {
				Logger.d("TAG", result);
				// Escape the server response so it stays inside the JavaScript string literal
				String escapedResult = result.replace("\\", "\\\\").replace("'", "\\'");
				evaluateJavascript("javascript:OnUploadSuccess(" + id + ",'" + escapedResult + "')");
			}
		}

		private void showProgress(Integer... values) {
			super.onProgressUpdate(values);
			// Only a changed value is forwarded, so repeated reports of the same size do not cause
			// repeated page calls.
			if (values.length > 0 && !isCancelled() && progress != values[0]) {
				progress = values[0];
				evaluateJavascript("javascript:OnUploadProgress(" + id + "," + progress + ")");
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			showProgress(values);
		}

		@Override
		public void onUploadProgress(int currentSize) {
			// UploadUtil calls this on the worker thread; publishProgress moves the value to the
			// UI thread, where showProgress runs.
			publishProgress(currentSize);
		}
	}

	private void logout() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
		// Acts only when the task's root activity belongs to this app's package; otherwise logout
		// does nothing.
		if (!runningTasks.isEmpty()) {
			ComponentName componentName = runningTasks.get(0).baseActivity;
			if (componentName.getPackageName().equals(getPackageName())) {
				GameConfig gameConfig = GameConfig.getInstance();
				SnailLog.collectOut(this, gameConfig.getAppId(), GameConfig.getIdentity(this),
						LoginDispatcher.getInstance().getUdid());
				long end = System.currentTimeMillis();
				if (SnailLog.usedStartTime > 0 && SnailLog.usedStartTime < end) {
					// Whole seconds since usedStartTime: a start 125,400 ms before now gives 125.
					// An unset or future start time skips this log.
					long duration = (end - SnailLog.usedStartTime) / 1000;
					SnailLog.collectLogout(this, duration);
				}

				finish();

				Context context = GameConfig.getInstance().getContext();
				if (context instanceof Activity) {
					Activity a = (Activity) context;
					if (!a.isFinishing()) {
						a.finish();
					}
				}

				SdkServerUtil.logout(WebUploadActivity.this);
				// The process is killed one second later whatever the outcome of the steps above.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						int pid = android.os.Process.myPid();
						android.os.Process.killProcess(pid);
					}
				}, 1000);

			}
		}
	}

	@SuppressWarnings({ "JavascriptInterface", "unused" })
	final class AndroidInterface {

		@JavascriptInterface
		@SuppressWarnings("UnusedDeclaration")
		public final String getLoginInfo() {
			// Produces nAppId=...&nUserId=...&cIdentity=..., with the user id taken from
			// loginManager.getUdid() and the identity from getSessionId().
			GameConfig gameConfig = GameConfig.getInstance();
			return "nAppId=" + gameConfig.getAppId() + "&nUserId=" + loginManager.getUdid() + "&cIdentity="
					+ loginManager.getSessionId();
		}

		@JavascriptInterface
		@SuppressWarnings("UnusedDeclaration")
		public final boolean getBssAccount() {
			return false;
		}

		@JavascriptInterface
		@SuppressWarnings("UnusedDeclaration")
		public final String getAccount() {
			return loginManager.getLoginAccount();
		}

		@JavascriptInterface
		@SuppressWarnings("UnusedDeclaration")
		public final String getNickName() {
			return loginManager.getNickName();
		}

		@JavascriptInterface
		@SuppressWarnings("UnusedDeclaration")
		public final String getPhoneNumber() {
			return "";
		}

		@JavascriptInterface
		@SuppressWarnings("UnusedDeclaration")
		public final void login() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SnailCommplatform.getInstance().snailLogin(WebUploadActivity.this, new OnLoginProcessListener() {
						@Override
						public void finishLoginProcess(int resultCode) {
							if (resultCode == 0) {
								// On result code 0, the login values are written as cookies for
								// the current page's base URL before the reload, so the reloaded
								// page receives them.
								setCookies(WebUploadActivity.this, webView.getUrl());
								if (null != webView) {
									webView.reload();
								}
							}
						}
					});
				}
			});
		}
		
		@JavascriptInterface
		@SuppressWarnings("UnusedDeclaration")
		public final void bindPhoneNum() {
			Logger.d("TAG", "Role Trade need bindPhone!");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Uses request code 11; onActivityResult reloads the page when that screen
					// returns RESULT_OK.
					SnailMainActivity.startBindMobileFragment(getActivity(),11);
				}
			});
		}

		@JavascriptInterface
		@SuppressWarnings("UnusedDeclaration")
		public final String getDeviceId() {
			Activity activity = WebUploadActivity.this;
			// Falls back from IMEI to MAC address to a random UUID; the UUID differs on every
			// call.
			String deviceId = DeviceInfo2.getIMEICode(activity);
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = DeviceInfo2.getMacAddress(activity);
				if (TextUtils.isEmpty(deviceId)) {
					deviceId = UUID.randomUUID().toString();
				}
			}
			return deviceId;
		}

		@JavascriptInterface
		@SuppressWarnings("UnusedDeclaration")
		public final void initBitmapAttribute(int width, int height, int size) {
			setBitmapAttributes(width, height, size);
		}

		@JavascriptInterface
		@SuppressWarnings("UnusedDeclaration")
		public final void openImageChooser() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					// The result arrives in onActivityResult with request code 10.
					getOuter().startActivityForResult(Intent.createChooser(i, null), 10);
				}
			});
		}

		@JavascriptInterface
		@SuppressWarnings("UnusedDeclaration")
		public final void uploadImage(final int id, final String serverPath) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// AsyncTask.execute must be called on the UI thread, so the task is started
					// from runOnUiThread.
					new UploadImageTask(id).execute(serverPath);
				}
			});
		}

		@JavascriptInterface
		@SuppressWarnings("UnusedDeclaration")
		public final void snailNetworkHallPay(final String account, final String productName, final String orderNum,
				final String orderMoney, final String orderSource, final int platformId) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SnailCommplatform.getInstance().snailNetworkHallPay(WebUploadActivity.this, account, productName,
							orderNum, orderMoney, orderSource, platformId, new OnPayProcessListener() {
								@Override
								public void finishPayProcess(int resultCode) {
									if (null != webView) {
										// The pay result code is passed to the page unchanged.
										evaluateJavascript("javascript:OnSnailNetworkHallPay(" + resultCode + ")");
									}
								}
							});
				}
			});
		}

		@JavascriptInterface
		@SuppressWarnings("UnusedDeclaration")
		public final void createTradeSuccess() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder dialog = new AlertDialog.Builder(WebUploadActivity.this);
					// The dialog cannot be cancelled, so its only way out is the button, which
					// runs logout.
					dialog.setTitle("提示").setMessage("交易创建成功").setPositiveButton("完成", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							logout();
						}
					}).setCancelable(false).create().show();
				}
			});
		}

		@JavascriptInterface
		@SuppressWarnings("UnusedDeclaration")
		public final void finish() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getOuter().finish();
				}
			});
		}

		private WebUploadActivity getOuter() {
			return WebUploadActivity.this;
		}
	}

	/**
	 * A zero or negative size keeps the previous value, while width and height are always
	 * replaced.
	 */
	private void setBitmapAttributes(int width, int height, int size) {
		this.width = width;
		this.height = height;
		if (size > 0) {
			this.size = size;
		}
	}

	private Activity getActivity() {
		return this;
	}

	@Override
	protected void onDestroy() {
		// Deletes every resized image made during this activity's life.
		if (cacheDirPath != null) {
			File dir = new File(cacheDirPath);
			if (dir.exists()) {
				deleteRecursively(dir);
			}
		}

		super.onDestroy();
	}

	private void deleteRecursively(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// A null from listFiles or an empty directory just leads to deleting the directory
			// itself. Children are removed first because File.delete fails on a directory that is
			// not empty.
			if (files == null || files.length == 0) {
				file.delete();
				return;
			}

			for (File child : files) {
				deleteRecursively(child);
			}

			file.delete();
		}
	}

	@SuppressLint("NewApi")
	public final void evaluateJavascript(String script) {
		if (null != webView) {
			// KitKat and later run the script directly; older versions run it by loading it as a
			// javascript: URL, which is why every script passed here carries that prefix.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				webView.evaluateJavascript(script, null);
			} else {
				webView.loadUrl(script);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("JavascriptInterface")
	private void setCookies(Context context, String url) {
		// The sync manager must exist before getInstance().sync() at the end of this method.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);// 接收cookies
		GameConfig gameConfig = GameConfig.getInstance();

		// 注入cookies
		cookieManager.setCookie(getBaseUrl(url), "nUserId=" + GameConfig.getUserId(this));
		cookieManager.setCookie(getBaseUrl(url), "cIdentity=" + GameConfig.getIdentity(this));
		cookieManager.setCookie(getBaseUrl(url), "nAppId=" + gameConfig.getAppId());
		CookieSyncManager.getInstance().sync();
	}

	/* 截取到第一个单独的 '/' 之前的部分（协议和域名） */
	@SuppressWarnings("IfCanBeSwitch")
	static String getBaseUrl(String url) {
		if (url == null || url.isEmpty()) {
			return null;
		}

		for (int i = 0; i < url.length(); i++) {
			if (url.charAt(i) == '/') {
				if (i < url.length() - 1 && url.charAt(i + 1) != '/') {
					url = url.substring(0, i);
					return url;
				}
				if (i < url.length() - 1 && url.charAt(i + 1) == '/') {
					i++;
				}
			}
		}

		return url;
	}
}
