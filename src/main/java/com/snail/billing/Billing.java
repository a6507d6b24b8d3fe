/*
 * Shows one billing screen per request: on creation it runs the AccountManager UUID and account
 * checks, then reads the fragment tag that a BillingService entry method stored in DataCache and
 * starts the matching login, register, user-center, top-up or payment fragment.
 */
package com.snail.billing;

import android.os.Bundle;

import com.android.os.MyFragmentActivity;
import com.snail.billing.fragment.LoginFragment;
import com.snail.billing.fragment.RegisterFragment;
import com.snail.billing.fragment.StateImprestFragment;
import com.snail.billing.fragment.StatePaymentFragment;
import com.snail.billing.fragment.UserCenterFragment;
import com.snail.billing.util.AccountManager;

public class Billing extends MyFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//------------------检测缓存和用户信息状态-------------------
		AccountManager.checkUUID();
		AccountManager.checkAccount();	
		//加载FragmnetUI
		switch (DataCache.getInstance().importParams.fragmentTag) {
		// One-key login and order creation start no fragment, since BillingService handles them
		// over HTTP without launching this activity; an unknown tag leaves the activity empty.
		case  ImportParams.TAG_ONE_KEY_LOGIN:
			break;
		case ImportParams.TAG_COMMON_LOGIN:
			startFragment(new LoginFragment());
			break;
		case ImportParams.TAG_COMMON_REGISTER:
			startFragment(new RegisterFragment());
			break;
		case ImportParams.TAG_START_USER_CENTER:
			startFragment(new UserCenterFragment());
			break;
		case ImportParams.TAG_CREATE_ORDER_NO:
			break;
		case ImportParams.TAG_IMPREST_FOR_GAME:
			startFragment(new StateImprestFragment());
			break;
		case ImportParams.TAG_PAYMENT_FOR_GAME:
			startFragment(new StatePaymentFragment());
			break;
		default:
			break;
		}
	}

}
