/*
 * Checks that ResUtil, under every SDKType, resolves a layout and a drawable to the same id as a
 * plain getIdentifier lookup of the name, and an unknown name to 0.
 */
package com.snail.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.snail.sdk.core.Const;
import com.snail.sdk.core.SDKType;
import com.snail.sdk.core.SnailEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Name lookups: after the flavour's variants, the bare name; a name that is nowhere gives 0. */
@RunWith(RobolectricTestRunner.class)
public class ResUtilTest {

	@After
	public void noFlavour() {
		// Const.curSDKType is static, so it is cleared to stop the last flavour leaking into other
		// tests.
		Const.curSDKType = null;
	}

	@Test
	public void everyFlavourFallsBackToTheBareName() {
		Context context = RuntimeEnvironment.getApplication();
		// ResUtil looks names up through the engine's application context, so that context must be
		// set first.
		SnailEngine.getEngine().setApplicationContext(context);
		int layout = context.getResources().getIdentifier("snailpay_order_activity", "layout", context.getPackageName());
		int drawable = context.getResources().getIdentifier("snailpay_icon_empty", "drawable", context.getPackageName());
		// Both resources must exist, or the comparisons below could pass as 0 equals 0.
		assertTrue(layout > 0 && drawable > 0);
		for (SDKType type : SDKType.values()) {
			Const.curSDKType = type;
			assertEquals(type.name(), layout, ResUtil.getLayoutId("snailpay_order_activity"));
			assertEquals(type.name(), drawable, ResUtil.getDrawableId("snailpay_icon_empty"));
			assertEquals(type.name(), 0, ResUtil.getLayoutId("snailpay_no_such_layout"));
		}
	}
}
