package com.tortetro.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app that hosts the SDK: its manifest meta-data as CPlatformSupport.init reads it, and its resources. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

	@Test
	public void metaDataAndResourcesComeFromTheBuild() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA);
		assertTrue(info.metaData.getInt("APPID") > 0);
		assertFalse(info.metaData.getString("APPKEY").isEmpty());
		int id = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
		assertEquals("Security", context.getString(id));
	}
}
