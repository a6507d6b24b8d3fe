/*
 * Checks that ProxyRecordCache keeps only ten accounts, newest first, that writing an account
 * again moves it to the front with its new value, and that a second instance reads the same list.
 */
package com.snail.snailproxysdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.tortetro.sdkcore.model.PayInfo;

/** The encrypted account history that login keeps: the newest 10 accounts, read back by a new instance. */
@RunWith(RobolectricTestRunner.class)
public class ProxyRecordCacheTest {

	@Test
	public void keepsTheNewestTenAccountsAcrossInstances() {
		Context context = RuntimeEnvironment.getApplication();
		// The cache is built with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ProxyRecordCache cache = new ProxyRecordCache(context);
		for (int i = 1; i <= 12; i++) {
			cache.putEntry(context, "account" + i, "PWD" + i);
		}
		// account5 is written again, so it moves ahead of account12 and its value becomes NEW5.
		cache.putEntry(context, "account5", "NEW5");

		ProxyRecordCache reread = new ProxyRecordCache(context);
		List<PayInfo> entries = reread.getEntries();
		// Trace: 1 to 12 give 12, 11, ..., 3 and drop 1 and 2; moving 5 forward gives 5, 12, 11,
		// 10, 9, 8, 7, 6, 4, 3, so index 9 is account3.
		assertEquals(10, entries.size());
		assertEquals("account5", entries.get(0).title);
		assertEquals("account12", entries.get(1).title);
		assertEquals("account3", entries.get(9).title);
		assertEquals("NEW5", reread.getValue("account5"));
		// An account dropped from the list reads back as an empty string, not null.
		assertEquals("", reread.getValue("account2"));
	}
}
