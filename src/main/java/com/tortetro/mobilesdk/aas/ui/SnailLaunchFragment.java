/*
 * Shows the login entry screen: once the terms box is ticked, the user can start one-key login
 * through LoginDialog or open the normal account login page, and the outcome comes back to this
 * fragment through result. The shared logic object is started when the fragment attaches and
 * stopped and released when it is destroyed. Each result logs the elapsed time once, clears
 * session data and picks the next screen from the jump code. A static counter sends the user to
 * normal login after two network failures. Obox devices get a custom tip, first focus on the
 * one-key button and no back-button handler.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tortetro.mobilesdk.SnailErrorCode;
import com.tortetro.mobilesdk.entry.SnailLoginListener;
import com.tortetro.sdkcore.aas.logic.SnailLog;
import com.tortetro.sdkcore.aas.model.AasSession;
import com.tortetro.sdkcore.open.ProcessListenerHolder;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;

/**
 * 登录导航页面
 * 可一键登录或者进入普通账号登录
 *
 */
public class SnailLaunchFragment extends SnailFragment implements SnailLoginListener {

	private static final String TAG = "SnailLaunchFragment";

	private TextView appStoreText;
	private Button onekeyLoginButton;
	private Button commonLoginButton;
	private View backButton;
	private TextView termsText;
	private String defaultTip;
	private String agreeText;
	CheckBox termsCheckBox;
	private SpannableString titleSpan;
	/**
	 * Static, so the count is shared by every instance and survives the fragment being recreated;
	 * onLoginRetry sets it back to 0 once it passes 1.
	 */
	private static int loginRetryCount = 0;
	/**
	 * Counts taps on the title text and goes back to 0 on the fourth tap.
	 */
	int clickCount = 0;
	/**
	 * Lets onResume move focus only on the first resume, so later resumes keep the focus the user
	 * chose.
	 */
	private boolean firstFocus = true;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.d(TAG, "onAttach");
		// Gives the host activity to the logic object before starting it; onDestroy stops and
		// releases the same object.
		logic.setActivity(mainActivity);
		logic.start();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView");
		return inflater.inflate(getLayoutId("snail_launch_layout"), container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		if (DeviceInfo2.isObox()) {// obox 定制tips
			TextView tip = (TextView) findViewByName("obox_tips");
			if (tip != null) {
				tip.setText(getStringByName("snail_default_login_tip"));
				tip.setCompoundDrawablesWithIntrinsicBounds(getResourceId("obox_pay_sdk_ic_mian"), 0, 0, 0);

			}
		}

		appStoreText = (TextView) findViewByName("app_store_text");
		onekeyLoginButton = (Button) findViewByName("onekey_login_btn");
		commonLoginButton = (Button) findViewByName("common_login_btn");
		if (!DeviceInfo2.isObox()) {// 非obox时“普通登录”显示为下划线文字
			Spanned html = Html
					.fromHtml("<u>" + getStringByName("snail_common_login") + "</u>");
			commonLoginButton.setText(html);
		}
		termsText = (TextView) findViewByName("terms_text");
		termsCheckBox = (CheckBox) findViewByName("terms_checkbox");
		// Tapping the agreement label flips the check box, so the label works as part of the box;
		// nothing happens if the layout has no check box.
		findViewByName("snail_agree_text").setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (termsCheckBox != null) {
					if (termsCheckBox.isChecked()) {
						termsCheckBox.setChecked(false);
					} else {
						termsCheckBox.setChecked(true);
					}
				}

			}
		});
		backButton = findViewByName("back_btn");

		// 加下划线
		final Spanned html = Html.fromHtml("<u>" + getStringByName("snail_terms") + "</u>");

		termsText.setText(html);

		// Colors only the first character (range 0 to 1, end exclusive), so the title text must
		// have at least one character.
		titleSpan = new SpannableString(appStoreText.getText());
		titleSpan.setSpan(new ForegroundColorSpan(getColorByName("title_background")), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		appStoreText.setText(titleSpan);

		appStoreText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: taps one to three only count up; the fourth shows a toast and resets
				// the count to 0, so the eighth tap shows it again.
				clickCount++;
				if (clickCount == 4) {
					DeviceInfo2.showToast("1.6.0");
					clickCount = 0;
				}
			}
		});

		termsText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mainActivity.showFragment(SnailProtocolFragment.class);

			}
		});

		onekeyLoginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both login paths need the terms box ticked; otherwise a toast asks the user to
				// accept the agreement and no login starts.
				if (termsCheckBox.isChecked()) {
					// Passes this fragment as the listener, so the dialog's outcome arrives in
					// result.
					new LoginDialog(mainActivity).login(SnailLaunchFragment.this);
				} else {
					DeviceInfo2.showToast("请先阅读并同意用户协议");
				}
			}
		});
		commonLoginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (termsCheckBox.isChecked()) {
					goToLogin();
				} else {
					DeviceInfo2.showToast("请先阅读并同意用户协议");
				}
			}
		});

		// On obox the back button gets no click handler.
		if (!DeviceInfo2.isObox()) {
			backButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mainActivity.onBackPressed();
				}
			});

		}
	}

	private void initViews() {
		if (DeviceInfo2.isObox()) {// obox 定制tips
			TextView tip = (TextView) findViewByName("obox_tips");
			if (tip != null) {
				tip.setText(getStringByName("snail_default_login_tip"));
				tip.setCompoundDrawablesWithIntrinsicBounds(getResourceId("obox_pay_sdk_ic_mian"), 0, 0, 0);

			}
		}

		appStoreText = (TextView) findViewByName("app_store_text");
		onekeyLoginButton = (Button) findViewByName("onekey_login_btn");
		commonLoginButton = (Button) findViewByName("common_login_btn");
		if (!DeviceInfo2.isObox()) { // 非obox时“普通登录”显示为下划线文字
			Spanned html = Html
					.fromHtml("<u>" + getStringByName("snail_common_login") + "</u>");
			commonLoginButton.setText(html);
		}
		termsText = (TextView) findViewByName("terms_text");
		termsCheckBox = (CheckBox) findViewByName("terms_checkbox");
		findViewByName("snail_agree_text").setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (termsCheckBox != null) {
					if (termsCheckBox.isChecked()) {
						termsCheckBox.setChecked(false);
					} else {
						termsCheckBox.setChecked(true);
					}
				}

			}
		});
		backButton = findViewByName("back_btn");

		// 加下划线
		final Spanned html = Html.fromHtml("<u>" + getStringByName("snail_terms") + "</u>");
		termsText.setText(html);

		titleSpan = new SpannableString(appStoreText.getText());
		titleSpan.setSpan(new ForegroundColorSpan(getColorByName("title_background")), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		appStoreText.setText(titleSpan);

		appStoreText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickCount++;
				if (clickCount == 4) {
					DeviceInfo2.showToast("1.6.0");
					clickCount = 0;
				}
			}
		});

		termsText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mainActivity.showFragment(SnailProtocolFragment.class);

			}
		});

		onekeyLoginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (termsCheckBox.isChecked()) {
					new LoginDialog(mainActivity).login(SnailLaunchFragment.this);
				} else {
					DeviceInfo2.showToast("请先阅读并同意用户协议");
				}

			}
		});
		commonLoginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (termsCheckBox.isChecked()) {
					goToLogin();
				} else {
					DeviceInfo2.showToast("请先阅读并同意用户协议");
				}
			}
		});
		if (!DeviceInfo2.isObox()) {
			backButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mainActivity.onBackPressed();
				}
			});
		}
	}

	/**
	 * 去普通登录界面
	 */
	final void goToLogin() {
		mainActivity.showFragment(SnailLoginFragment.class);
	}

	/**
	 * 打开登录界面
	 */
	private void openLoginPage() {
		mainActivity.showFragment(SnailLoginFragment.class);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Obox devices are navigated by focus, so the one-key button is focused once, when the
		// screen first shows.
		if (DeviceInfo2.isObox() && firstFocus) {
			firstFocus = false;
			onekeyLoginButton.requestFocus();
		}

	}

	/**
	 * 网络异常第二次时，就自动切换到普通登录
	 */
	private void onLoginRetry() {
		// Example: the first network failure raises the count to 1 and leaves the user here to
		// retry; the second raises it to 2, which resets it to 0 and opens normal login.
		loginRetryCount++;
		if (loginRetryCount > 1) {
			loginRetryCount = 0;
			goToLogin();
			return;
		}

	}

	@Override
	public void result(int errorCode, int jumpCode) {
		// A start time of 0 means no timing is pending; zeroing it after collecting keeps a later
		// result from logging the same login twice.
		if (SnailLog.loginStartTime != 0) {
			long l = System.currentTimeMillis() - SnailLog.loginStartTime;
			SnailLog.collectLogin(mainActivity, l, 0);
			SnailLog.loginStartTime = 0;
		}
		// Session data is cleared for every result, before any navigation.
		AasSession.clearData();
		switch (jumpCode) {
		// Jump code -1 closes the host activity and everything stacked in it.
		case -1:
			// 退出堆栈
			mainActivity.finish();

			break;
		// Jump code 0 acts on the error code: -19 and -21 open normal login, -15 and -4 count as
		// network failures, and any other code leaves the user on this screen.
		case 0:
			if (errorCode == -19 || errorCode == -21) {
				goToLogin();
				break;
			}
			if (errorCode == -15 || errorCode == -4) { // 网络异常处理
				onLoginRetry();
				break;
			}
			break;
		// Jump code 1 always opens normal login, whatever the error code; any code not handled
		// here does nothing.
		case 1:
			goToLogin();
			break;
		case 3: // 去绑定角色
			mainActivity.showFragment(SnailChooseRoleFragment.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 未完成登录进程
	 */
	@Override
	protected final void onSetup() {

		super.onSetup();
		// Runs after the base setup and closes the login process as cancelled.
		ProcessListenerHolder.finishLoginProcess(SnailErrorCode.SNAIL_COM_PLATFORM_ERROR_CANCEL);
	}

	@Override
	public void onDestroy() {
		// Stops before releasing, matching the start in onAttach, and both run before the base
		// class is destroyed.
		logic.stop();
		logic.release();
		super.onDestroy();
	}

}
