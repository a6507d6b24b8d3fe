/*
 * Overrides only the two hooks, so a created account has the same checks and is stored with the
 * same type. It also reaches the same callback and closes the screen as a login does.
 */
package com.snail.billing.fragment;

import com.android.net.HttpSession;
import com.snail.billing.session.RegisterSession;

/**
 * The login screen with a new account: once the server creates it, it is stored and the game's
 * LoginCallback hears it.
 */
public class RegisterFragment extends LoginFragment {

	@Override
	protected String getTitle() {
		return "注册账号";
	}

	@Override
	protected HttpSession newSession(String account, String password) {
		return new RegisterSession(account, password);
	}
}
