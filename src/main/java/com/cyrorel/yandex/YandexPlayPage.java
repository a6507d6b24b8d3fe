/*
 * Shows only a title bar. The purchase itself runs through InitYandexConfig's static helper and
 * listener, so this page depends on that state being set before it opens.
 */
package com.cyrorel.yandex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.os.DialogPage;
import com.cyrorel.util.ResUtil;

/**
 * The purchase page, opened by YanexWebViewPage with the player's Yandex token ("accessToken"): it
 * sets the store up, and the sign-in page's listeners take the purchase on from there (purchase,
 * save, consume with the token). Without a token, or without the sign-in page's set-up, it leaves.
 */
public class YandexPlayPage extends DialogPage implements View.OnClickListener {

	public static final String ACCESS_TOKEN = "accessToken";

	@Override
	public int createLayoutId() {
		return ResUtil.getLayoutId("cyrorel_title");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(ResUtil.getViewId("cyrorel_title_text"))).setText(YanexWebViewPage.TITLE);
		findViewById(ResUtil.getViewId("cyrorel_title_button_back")).setOnClickListener(this);
		// Short-circuit: with a missing or empty token, startPurchase is never called. Either
		// failure shows a toast and pops this page, which also finishes the activity if it was the
		// only page.
		if (TextUtils.isEmpty(getPageArgs().getString(ACCESS_TOKEN)) || !InitYandexConfig.startPurchase()) {
			Toast.makeText(getContext(), ResUtil.getString("cyrorel_yandex_play_error"), Toast.LENGTH_SHORT).show();
			getPageManager().backward();
		}
	}

	@Override
	public void onClick(View v) {
		// Back only pops this page; nothing here cancels a store set-up already started.
		getPageManager().backward();
	}
}
