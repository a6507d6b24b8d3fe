/*
 * Shows the logged-in user's account centre: the account name, a coin balance fetched
 * asynchronously through the shared logic, and entries that open the BindAlias or BindMobile,
 * ChangePwd, BindEmail, Addicted, SnailRecommend and SnailExchange fragments, plus charge and
 * logout actions. All wiring happens in onActivityCreated, which first backs out when nobody is
 * logged in. A progress view stays visible until the balance query answers; then the scroll view
 * replaces it. Two fields outlive a view rebuild of the same instance: the last balance shown, and
 * a flag that the mobile-binding and password entries clear to skip the next query.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.mobilesdk.util.GameSdkServerUtil;
import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.open.QueryBalanceListener;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;

public class UserCenterFragment extends SnailFragment {
	private static final String TAG = "UserCenterFragment";
	/**
	 * Cleared only by the bind-mobile and change-password entries. A later onActivityCreated on
	 * this instance then shows the cached balance without querying again.
	 */
	private Boolean shouldQueryBalance = true;
	/**
	 * Holds the last balance received, shown at once before any query answers; it is 0 until the
	 * first answer.
	 */
	private int accountMoney = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(TAG, "UserCenterFragment onCreateView");
		return inflater.inflate(getLayoutId("snail_user_center_layout"), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.d(TAG, "UserCenterFragment onActivityCreated");
		// Returns before any view is wired, so none of the listeners below exist on this path.
		if (!isLoggedIn()) {
			mainActivity.onBackPressed();
			return;
		}

		((TextView) findViewByName("account_textview")).setText(LoginDispatcher.getInstance()
		        .getLoginAccount());
		final TextView accountMoneyView = (TextView) findViewByName("snail_account_money");
		accountMoneyView.setText(String.valueOf(accountMoney));
		if (shouldQueryBalance) {
			logic.queryBalance(mainActivity, new QueryBalanceListener() {
				@Override
				public void onResult(int errCode, int snailCoin, int renminbi) {
					// The callback can arrive after the fragment is detached, its view is replaced by
					// another screen, or the activity is finishing. Touching views then is skipped.
					if (getActivity() == null || getView() == null || mainActivity.isFinishing()) {
						return;
					}
					// A negative balance is shown as 0, for example -5 becomes 0, and that clamped
					// value is cached.
					snailCoin = snailCoin < 0 ? 0 : snailCoin;
					accountMoney = snailCoin;
					// The view was captured before the query started, so it belongs to the view
					// that made the request.
					if (accountMoneyView != null) {
						accountMoneyView.setText(String.valueOf(snailCoin));
					}
					// The content is revealed here once a query returns (or at once, below, without one).
					findViewByName("usercenter_progress").setVisibility(View.GONE);
					findViewByName("usercenter_scrollview").setVisibility(View.VISIBLE);
				}
			});
		} else {
			// Without a query, the content is revealed at once with the cached balance.
			findViewByName("usercenter_progress").setVisibility(View.GONE);
			findViewByName("usercenter_scrollview").setVisibility(View.VISIBLE);
		}

		LinearLayout backButton = (LinearLayout) findViewByName("back_btn");
		LinearLayout payLayout = (LinearLayout) findViewByName("snail_user_center_pay");
		LinearLayout bindMobileLayout = (LinearLayout) findViewByName("snail_user_center_bind_mobile");
		LinearLayout changePwdLayout = (LinearLayout) findViewByName("snail_user_center_change_pwd");
		LinearLayout bindEmailLayout = (LinearLayout) findViewByName("snail_user_center_bind_email");
		LinearLayout addictedLayout = (LinearLayout) findViewByName("snail_user_center_addicted");
		LinearLayout recommendLayout = (LinearLayout) findViewByName("snail_user_center_recommend");
		LinearLayout exchangeLayout = (LinearLayout) findViewByName("snail_user_center_exchange");
		Button logoutButton = (Button) findViewByName("snail_user_center_logout");

		// The button text is replaced only when a logout listener is set; otherwise the layout's
		// own label stays.
		if (!SnailCommplatform.getInstance().logoutListenerIsNull()) {
		  logoutButton.setText("\u6ce8\u9500");
		}

		// The charge entry is hidden when pay is disabled; its click listener is still attached
		// below.
		if (!(GameConfig.getInstance().isPayEnabled())) {
		  payLayout.setVisibility(View.GONE);
		}

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mainActivity.onBackPressed();
			}
		});

		payLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameSdkServerUtil.startCharge(mainActivity);
			}
		});

		bindMobileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared before switching so that coming back to this instance skips the balance
				// query; the email, addicted, recommend and exchange entries leave it set.
				shouldQueryBalance = false;
				if (TextUtils.isEmpty(LoginDispatcher.getInstance().getAlias())) {
					mainActivity.switchFragment(BindAliasFragment.class);
				} else {
					mainActivity.switchFragment(BindMobileFragment.class);
				}
			}
		});

		changePwdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shouldQueryBalance = false;
				mainActivity.switchFragment(ChangePwdFragment.class);
			}
		});

		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SnailCommplatform.getInstance().exitConfirm(mainActivity, false);
			}
		});

		bindEmailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mainActivity.switchFragment(BindEmailFragment.class);
			}
		});

		addictedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mainActivity.switchFragment(AddictedFragment.class);
			}
		});

		recommendLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Starts as "", so a failed resource lookup falls through to the toast branch.
				String recommendText = "";
				try {
					recommendText = getStringByName("freestore_recommend_text");
				} catch (Exception e) {
					Logger.w(TAG, "there is no recommend text");
				}
				// An empty recommendation text shows a toast and keeps this screen.
				if (TextUtils.isEmpty(recommendText)) {
					DeviceInfo2.showToast("\u6682\u65e0\u53ef\u63a8\u8350\u5185\u5bb9");
					return;
				}
				mainActivity.switchFragment(SnailRecommendFragment.class);
			}
		});

		exchangeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mainActivity.switchFragment(SnailExchangeFragment.class);
			}
		});
	}

}
