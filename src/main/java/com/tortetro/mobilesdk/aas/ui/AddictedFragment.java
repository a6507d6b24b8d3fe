/*
 * Screen for real-name anti-addiction verification. It leaves at once if no user is logged in;
 * otherwise it binds its views and queries the user's info by aid. When the button is pressed, it
 * submits the name and identity number for authentication. Both requests go through
 * BillingInterface with callback objects that are given this fragment, so their results arrive
 * outside this code's flow.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrorel.BillingInterface;
import com.tortetro.sdkcore.aas.logic.LoginDispatcher;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;

/**
 * 防沉迷实名认证界面
 */
public class AddictedFragment extends SnailFragment implements View.OnClickListener {

	private EditText realNameInput;
	private EditText identityInput;
	private View authButton;
	/**
	 * These fields are package-private, so other classes in this package can reach these views.
	 */
	TextView statusText;
	TextView failTipText;
	View addictedLayout;
	View addictedOkLayout;
	ProgressBar progressBar;
	String TAG = "AddictedFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d("TAG", "AddictedFragment onCreateView");
		return inflater.inflate(DeviceInfo2.getLayoutResId(getActivity(),
				"snail_addicted_fragment"), container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.d("TAG", "UserCenterFragment onActivityCreated");
		// When the user is not logged in, the fragment backs out and none of the views below are
		// bound, so no click listener is attached to the auth button.
		if (!isLoggedIn()) {
			mainActivity.onBackPressed();
		} else {
			// 添加返回事件处理
			this.getActivity()
					.findViewById(
							DeviceInfo2.getResId(this.getActivity(),
									"back_btn", "id"))
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							mainActivity.onBackPressed();
						}
					});

			progressBar = (ProgressBar) findViewByName("progressbar");

			addictedLayout = findViewByName("addicted_layout");
			addictedOkLayout = findViewByName("addicted_ok_layout");

			realNameInput = (EditText) findViewByName("snail_addicted_input_realname");
			identityInput = (EditText) findViewByName("snail_addicted_input_identity");
			authButton = findViewByName("snail_addicted_auth");

			statusText = (TextView) findViewByName("txt_empty");
			failTipText = (TextView) findViewByName("txt_fail_tip");

			authButton.setOnClickListener(this);

			requestUserInfo();
		}
	}

	/**
	 * 获取用户信息
	 */
	private void requestUserInfo() {
		String aid = LoginDispatcher.getInstance().getAid();
		BillingInterface.queryUserInfo(mainActivity,
				new AddictedUserInfoCallback(this), aid);
	}

	/**
	 * 防沉迷身份认证
	 */
	private void submitAuth() {

		String loginAccount = LoginDispatcher.getInstance().getLoginAccount();
		// Both inputs are trimmed, so whitespace-only text such as "  " counts as empty.
		String realName = realNameInput.getText().toString().trim();
		String identity = identityInput.getText().toString().trim();
		// The name is checked before the identity, and the toast reuses the empty field's hint as
		// its message. The request is sent only when both fields are filled.
		if (TextUtils.isEmpty(realName)) {
			DeviceInfo2.showToast(realNameInput.getHint().toString());
		} else if (TextUtils.isEmpty(identity)) {
			DeviceInfo2.showToast(identityInput.getHint().toString());
		} else {
			BillingInterface.epsAuth(mainActivity,
					new AddictedAuthCallback(this), loginAccount, realName, identity);
		}
	}

	public void onClick(View v) {
		// Only the auth button is handled; other clicks are ignored.
		if (v.equals(authButton)) {
			submitAuth();
		}
	}

}
