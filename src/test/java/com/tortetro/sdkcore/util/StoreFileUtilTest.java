/*
 * Writes the store's JSON data files under Robolectric's external storage directory, then reads
 * the channel and platform id through StoreFileUtil. First only the FreeStore file exists. Then a
 * list file keyed by package name is added, and this app's entry in it wins over another package's
 * entry.
 */
package com.tortetro.sdkcore.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import com.tortetro.sdkcore.entry.GameConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Channel and platform id from the store's data files on external storage. */
@RunWith(RobolectricTestRunner.class)
public class StoreFileUtilTest {

	@Test
	public void fallsBackToTheFreeStoreFileThenReadsThisPackagesEntry() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		GameConfig.getInstance().setContext(context);
		File root = Environment.getExternalStorageDirectory();

		// no snail_data_v1: the FreeStore file answers; its empty platform id is not cached
		write(new File(root, "FreeStore/snail_data"),
				"{\"CPlatformVersion\":\"1.0\",\"CChannel\":\"free-store\",\"IPlatformId\":\"\"}");
		// snail/snail_data_v1 does not exist yet, so the channel comes from the FreeStore file.
		assertEquals("free-store", StoreFileUtil.getChannel());

		write(new File(root, "snail/snail_data_v1"), "{\"list\":["
				+ "{\"CPackageName\":\"com.other.game\",\"CPlatformVersion\":\"9\",\"CChannel\":\"999\",\"IPlatformId\":\"99\"},"
				+ "{\"CPackageName\":\"" + context.getPackageName()
				+ "\",\"CPlatformVersion\":\"2.0\",\"CChannel\":\"630\",\"IPlatformId\":\"36\"}]}");
		// The FreeStore file's empty platform id was not cached, so the new list file is read.
		// This package's entry gives 36, not the other package's 99.
		assertEquals("36", StoreFileUtil.getPlatformId());
		// The channel now follows the list file as well, rather than staying at "free-store".
		assertEquals("630", StoreFileUtil.getChannel());
	}

	private static void write(File file, String content) throws IOException {
		// Creates the missing parent folders under external storage before the file is written.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
	}
}
