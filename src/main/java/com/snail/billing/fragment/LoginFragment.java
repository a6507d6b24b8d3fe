/*
 * Checks the two fields locally, sends the session from newSession, and on reply checks the
 * JsonBase code. RegisterFragment reuses all of this and changes only getTitle and newSession. The
 * account and password fields keep the values sent, so success stores exactly what was submitted
 * even if the inputs changed meanwhile.
 */
package com.snail.billing.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.net.HttpSession;
import com.android.util.AlertUtil;
import com.android.util.ResUtil;
import com.snail.billing.DataCache;
import com.snail.billing.json.JsonBase;
import com.snail.billing.session.LoginSession;
import com.snail.billing.util.AccountManager;

/**
 * Account and password. Once the server accepts them, the account is stored, the game's
 * LoginCallback hears it and the screen closes.
 */
public class LoginFragment extends BillingFragment {

	private EditText inputAccount;

	private EditText inputPassword;

	private View buttonSubmit;

	private HttpSession session;

	private String account;

	private String password;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflate(inflater, container, "cyrorel_login_activity", getTitle());
		inputAccount = (EditText) view.findViewById(ResUtil.getViewId("cyrorel_login_input_account"));
		inputPassword = (EditText) view.findViewById(ResUtil.getViewId("cyrorel_login_input_password"));
		buttonSubmit = view.findViewById(ResUtil.getViewId("cyrorel_login_button_submit"));
		buttonSubmit.setOnClickListener(this);
		return view;
	}

	protected String getTitle() {
		return "账号登录";
	}

	protected HttpSession newSession(String account, String password) {
		return new LoginSession(account, password);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(buttonSubmit)) {
			// The account is trimmed, but the password is taken verbatim, so spaces in it are
			// kept.
			account = inputAccount.getText().toString().trim();
			password = inputPassword.getText().toString();
			if (TextUtils.isEmpty(account)) {
				AlertUtil.show(getActivity(), "请输入账号");
			} else if (TextUtils.isEmpty(password)) {
				AlertUtil.show(getActivity(), "请输入密码");
			} else {
				// Kept so onHttpCallback can tell this request's answer from others on the shared
				// HttpApp.
				session = newSession(account, password);
				request(session);
			}
		}
	}

	@Override
	public void onHttpCallback(HttpSession... httpSessions) {
		for (HttpSession httpSession : httpSessions) {
			// A new submit replaces session, so only the latest request's answer is handled.
			if (httpSession.equals(session)) {
				JsonBase result = new JsonBase((String) session.getResponseData());
				// Only the exact string "1" is success; anything else shows the server's message
				// and keeps the screen open.
				if (result.getCode().equals("1")) {
					// Stored before the optional callback runs, so the account is kept even when
					// no LoginCallback is set.
					AccountManager.putAccount(account, password, "0");
					if (DataCache.getInstance().importParams.loginCallback != null) {
						DataCache.getInstance().importParams.loginCallback.onLoginCallback(account, password);
					}
					getActivity().finish();
				} else {
					Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
