/*
 * Stand-in for ShareSDK's one-key share sheet cn.sharesdk.onekeyshare.OnekeyShare (vendor source that the
 * maker customised with OnOnekeyShareListener). It shows no sheet: it keeps what it was asked to share and,
 * as when no share app answers, reports SHARE_ERROR to its listener from the main looper, unless a test's
 * own call sets another answer.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OnekeyShare {

	public static final int SHARE_COMPLETE = 1;

	public static final int SHARE_ERROR = 2;

	public static final int SHARE_CANCEL = 3;

	/** what the next shown sheet reports */
	public static int answer = SHARE_ERROR;

	/** the last sheet shown */
	public static OnekeyShare lastShown;

	public String title, text, imagePath, imageUrl, url;

	public boolean silent, ssoDisabled;

	private OnOnekeyShareListener listener;

	public void disableSSOWhenAuthorize() {
		ssoDisabled = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setOnOnekeyShareListener(OnOnekeyShareListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows no share sheet, unlike ShareSDK's one-key share, which opens its platform grid; here
	 * it records itself and posts the preset answer to the listener on the main looper.
	 */
	public void show(Context context) {
		lastShown = this;
		final int result = answer;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.OnekeyShareListener(result);
				}
			}
		});
	}

	public interface OnOnekeyShareListener {
		void OnekeyShareListener(int resultId);
	}
}
