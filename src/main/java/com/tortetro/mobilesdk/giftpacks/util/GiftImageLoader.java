/*
 * displayImage answers from the memory cache on the calling thread. Otherwise it shows the
 * placeholder, records the request in pending and hands it to a three-thread pool. The worker
 * loads from the disk file or the network, decodes a scaled bitmap, caches it and posts it back to
 * the main thread. pending is shared by both threads and is checked before the work starts and
 * again before the bitmap is set, so a View rebound to another key drops the stale result.
 * displayImage sets View content directly and so must be called on the main thread.
 */
package com.tortetro.mobilesdk.giftpacks.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.tortetro.sdkcore.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 礼包图片加载：后台线程下载，按显示尺寸缩小解码，内存和磁盘两级缓存（磁盘文件名为地址的MD5）。
 * 同一个ImageView上以最后一次请求为准，较早的请求结果不再设置到该View上。
 */
public final class GiftImageLoader {

	private static final String TAG = "GiftImageLoader";

	private static GiftImageLoader instance;

	private final LruCache<String, Bitmap> memoryCache;

	/**
	 * At most three downloads or decodes run at once, and further requests queue. The pool is
	 * never shut down, like the singleton that owns it.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** 每个View当前等待的请求；复用的View换了请求后，旧请求的结果被丢弃 */
	private final Map<ImageView, String> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public static synchronized GiftImageLoader getInstance() {
		if (instance == null) {
			instance = new GiftImageLoader();
		}
		return instance;
	}

	private GiftImageLoader() {
		// 八分之一的可用内存，以KB计
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		// With a 256 MB heap maxKb is 268435456 / 1024 / 8 = 32768. That is the cache budget, in
		// the same KB unit that sizeOf returns.
		memoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Row bytes times height is the bitmap's pixel memory. Integer division makes
				// anything under 1 KB weigh 0: a 10x10 ARGB_8888 bitmap is 40 * 10 / 1024 = 0.
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
	}

	/**
	 * @param url           图片地址
	 * @param view          显示图片的View
	 * @param placeholderId 加载完成前显示的图片资源，0表示不显示
	 * @param width         显示宽度（像素），解码时按此缩小
	 * @param height        显示高度（像素）
	 */
	public void displayImage(final String url, final ImageView view, int placeholderId, final int width,
			final int height) {
		if (view == null) {
			return;
		}
		// The key includes the target size, so one url shown at 100x100 and 200x200 is decoded and
		// held twice in memory. Both share one disk file, because that name comes from the url
		// alone.
		final String key = url + "@" + width + "x" + height;
		// A null or empty url skips the lookup. Concatenation would otherwise have built a key
		// such as null@100x100.
		Bitmap cached = TextUtils.isEmpty(url) ? null : memoryCache.get(key);
		if (cached != null) {
			// A cache hit cancels any earlier request still pending for this View, so a late
			// result cannot overwrite the image set here.
			pending.remove(view);
			view.setImageBitmap(cached);
			return;
		}
		if (placeholderId != 0) {
			view.setImageResource(placeholderId);
		} else {
			view.setImageDrawable(null);
		}
		// With no url the View keeps the placeholder, and any in-flight request for it is dropped.
		if (TextUtils.isEmpty(url)) {
			pending.remove(view);
			return;
		}
		pending.put(view, key);
		// The application context keeps the Activity out of the worker. The View itself stays
		// referenced by the runnables until they finish.
		final Context context = view.getContext().getApplicationContext();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Skips all work when the View was rebound while this task waited in the queue.
				if (!key.equals(pending.get(view))) {
					return;
				}
				final Bitmap bitmap = load(context, url, width, height);
				if (bitmap != null) {
					// Cached even if the View has moved on, so a later request for the same key
					// hits memory.
					memoryCache.put(key, bitmap);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A failed load leaves the placeholder in place. A result whose key is no
						// longer pending is cached but not shown.
						if (bitmap != null && key.equals(pending.get(view))) {
							pending.remove(view);
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(Context context, String url, int width, int height) {
		File file = new File(GiftPackUtils.getCacheFilePath(context, GiftPackUtils.md5(url)));
		// An existing disk file is used as it is. The network is reached only on a miss, and a
		// failed download returns null without touching the memory cache.
		if (!file.exists() && !download(url, file)) {
			return null;
		}
		Bitmap bitmap = decodeSampled(file.getPath(), width, height);
		if (bitmap == null) {
			// 缓存文件已损坏，下次重新下载
			file.delete();
		}
		return bitmap;
	}

	private static boolean download(String url, File file) {
		// Writing to a .tmp file and renaming it means a partial download never appears under the
		// final name that load tests with exists().
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			// Any status but 200 fails before the tmp file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.w(TAG, "download " + url + " answered " + conn.getResponseCode());
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			// The rename's result is the result. If it fails, the tmp file stays and the next
			// request downloads again.
			return tmp.renameTo(file);
		} catch (IOException e) {
			Logger.w(TAG, e);
			// Removes a partial tmp file after a connect, read or write error.
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 按2的幂缩小，缩小后的宽高仍不小于显示尺寸 */
	private static Bitmap decodeSampled(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The bounds pass decodes no pixels. A file that is not a readable image leaves the size
		// at 0 or -1, and the null returned makes load delete the file.
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while the reduced size still covers the target. A 1000x800 file for
		// 200x200 goes 500x400 (sample 2), 250x200 (sample 4), then 125x100 fails, so it decodes
		// at 250x200. A width or height of 0 or less keeps sample 1.
		while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width
				&& opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
