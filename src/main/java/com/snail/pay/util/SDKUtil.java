/*
 * Maps a numeric platform ID to the payment fragment for whichever SDK flavor is active (store,
 * game or obox), picks the payment screen to launch for the active flavor, and reads the platform
 * ID saved for the current account. The flavor checks are inherited static methods, tested in a
 * fixed order, and the first one that holds wins. The fragment and the Intent come back null when
 * no case applies, so callers must handle null.
 */
package com.snail.pay.util;

import android.content.Context;
import android.content.Intent;

import com.snail.pay.fragment.PayBaseFragment;
import com.snail.pay.fragment.game.GamePayment;
import com.snail.pay.fragment.obox.PayCardFragment;
import com.snail.pay.fragment.store.PayGameCardFragment;
import com.snail.pay.fragment.store.PayMobileCardFragment;
import com.snail.pay.fragment.store.PayOneFragment;
import com.snail.pay.fragment.store.PaySmsFragment;
import com.snail.pay.fragment.store.PaySnailCardFragment;
import com.snail.pay.fragment.store.StorePayment;
import com.snail.sdk.core.util.ShareUtil;

public class SDKUtil extends SnailPayUtil{

	/**
	 * 与平台有关
	 */
	public static PayBaseFragment getFragmentForPlatformId(int platformId) {
		// IDs are grouped by the kind of fragment they open. Inside each group the flavor checks
		// run store, then game, then obox. For example, 229 on a store build returns the store
		// PayOneFragment, and the same ID on a game build returns the game one.
		switch (platformId) {
		case 171:
		case 188:
		case 196:
		case 197:
		case 446:
		case 200:
		case 229:
		case 224:
			if (SDKUtil.isStoreSDK()) {
				return new PayOneFragment();
			} else if (SDKUtil.isGameSDK()) {
				return new com.snail.pay.fragment.game.PayOneFragment();
			} else if(SDKUtil.isOboxSDK()) {
				return new com.snail.pay.fragment.obox.PayOneFragment();
			}
			// With no flavor matched, break leaves the switch and the method returns null.
			break;
		case 181:
		case 309:
			if (SDKUtil.isStoreSDK()) {
				return new PayMobileCardFragment();
			} else if (SDKUtil.isGameSDK()) {
				return new com.snail.pay.fragment.game.PayMobileCardFragment();
			} else if(SDKUtil.isOboxSDK()) {
				return new com.snail.pay.fragment.obox.PayMobileCardFragment();
			}
			break;
		case 223:
		case 227:
			if (SDKUtil.isStoreSDK()) {
				return new PayGameCardFragment();
			} else if (SDKUtil.isGameSDK()) {
				return new com.snail.pay.fragment.game.PayGameCardFragment();
			} else if(SDKUtil.isOboxSDK()) {
				return new com.snail.pay.fragment.obox.PayGameCardFragment();
			}
			break;
		case 100:
			if (SDKUtil.isStoreSDK()) {
				return new PaySnailCardFragment();
			} else if (SDKUtil.isGameSDK()) {
				return new com.snail.pay.fragment.game.PaySnailCardFragment();
			} else if(SDKUtil.isOboxSDK()) {
				// On obox, ID 100 maps to PayCardFragment rather than a SnailCard fragment.
				return new PayCardFragment();
			}
			break;
		case 203:
			// ID 203 has no obox branch, so an obox build gets null for it.
			if (SDKUtil.isStoreSDK()) {
				return new PaySmsFragment();
			} else if (SDKUtil.isGameSDK()) {
				return new com.snail.pay.fragment.game.PaySmsFragment();
			}
			break;
		default:
			break;
		}
		// Unlisted IDs end here too, so callers get null for them.
		return null;
	}

	public static Intent getStartIntent(Context context) {
		Intent intent = null;
		// Game and obox share GamePayment. Store, network and hand builds share StorePayment. Any
		// other flavor leaves the Intent null.
		if (SnailPayUtil.isGameSDK() || SnailPayUtil.isOboxSDK()) {
			intent = new Intent(context, GamePayment.class);
		} else if (SnailPayUtil.isStoreSDK() || SnailPayUtil.isNetWorkSDK() || SnailPayUtil.isHandSDK()) {
			intent = new Intent(context, StorePayment.class);
		}
		return intent;
	}

	public static int getLocalPlatId(Context context) {
		// The key combines the prefix with the imported account, so each account keeps its own
		// value. For account "abc" the key is "snailpay_platform_id_abc", and -1 is the fallback
		// value passed to the read.
		return ShareUtil.read(context, "snailpay_platform_id_" + DataCache.getInstance().importParams.account, -1);
	}
}
