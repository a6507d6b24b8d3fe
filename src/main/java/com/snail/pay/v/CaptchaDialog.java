/*
 * Runs one captcha round trip for a payment. The constructor builds the dialog and at once asks
 * the server, through PayService, for a captcha tied to a fresh UUID. If the server says no
 * captcha is needed, or the request fails, the dialog closes without being shown. Otherwise the
 * image is shown and the dialog waits for input. The verify button stores the trimmed input and
 * calls dismiss(), which reports the value and its UUID to the listener. A progress indicator is
 * raised in the constructor and taken down on every dismissal path, so callers need not call
 * show() themselves.
 */
package com.snail.pay.v;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.snail.pay.PayService;
import com.snail.pay.entry.Captcha;
import com.snail.pay.session.CaptchaSession;
import com.snail.pay.util.SnailPayUtil;
import com.snail.sdk.core.listener.OnFinishListener;
import com.snail.sdk.core.util.AlertUtil;
import com.snail.sdk.core.util.LogUtil;
import com.snail.sdk.core.util.ResUtil;

import java.util.UUID;

public class CaptchaDialog implements View.OnClickListener {

	private static String TAG = SnailPayUtil.getLogTag(CaptchaDialog.class);

	private Dialog dialog;
	private PayService payService;

	/**
	 * Passed unchanged to each CaptchaSession.
	 */
	private int hostType = 0;
	private Context context;
	/**
	 * Set only when the verify button is pressed with non-empty text; until then dismiss() reports
	 * empty strings.
	 */
	private String captchaValue;
	/**
	 * Holds the UUID of the latest captcha request. Each image refresh replaces it, so the
	 * reported UUID always matches the image shown last.
	 */
	private String uuid;
	
	private OnDialogCallbackListener callbackListener;
	private ImageButton captchaBtn;
	private EditText captchaInput;
	private Button payBtn;
	private View backBtn;

	public CaptchaDialog(Context context,PayService service, int hostType, OnDialogCallbackListener listener) {
		// The progress indicator stays up until the dialog is dismissed; the onDismiss listener
		// hides it, or dismiss() when the dialog was never shown.
		AlertUtil.showProgress(context, "正在校验参数...");
		this.payService = service;
		this.hostType = hostType;
		callbackListener = listener;
		this.context = context;

		if (dialog == null) {
			dialog = new Dialog(context, ResUtil.getStyleId("snailpay_dialog_style"));
			View dialogView = LayoutInflater.from(context).inflate(
					ResUtil.getLayoutId("snailpay_captcha_dialog_activity"), null);
			dialog.setCanceledOnTouchOutside(false);

			// A landscape dialog takes half the screen width, and a portrait one takes the width
			// minus 100 px. For example, 1920 px landscape gives 960, and 1080 px portrait gives
			// 980.
			int dialogWidth = context.getResources().getDisplayMetrics().widthPixels;
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				dialogWidth /= 2;
			else
				dialogWidth -= 100;

			dialog.setContentView(dialogView, new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView titleTv = (TextView) dialogView.findViewById(ResUtil.getViewId("snailpay_title_text"));
			titleTv.setText("输入验证码");
			dialogView.findViewById(ResUtil.getViewId("snailpay_title_layout")).setVisibility(View.GONE);
			backBtn = dialogView.findViewById(ResUtil.getViewId("snailpay_title_button_back"));
			// The back button closes the dialog directly, not through dismiss(), so the listener
			// gets no callback on that path.
			backBtn.setOnClickListener(this);
			captchaInput = (EditText) dialogView.findViewById(ResUtil.getViewId("snailpay_input_captcha"));
			captchaBtn = (ImageButton) dialogView.findViewById(ResUtil.getViewId("snailpay_image_captcha"));
			captchaBtn.setOnClickListener(this);
			payBtn = (Button) dialogView.findViewById(ResUtil.getViewId("snailpay_pay_button"));
			payBtn.setText("验证");
			payBtn.setOnClickListener(this);

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialogInterface) {
					AlertUtil.hideProgress();
				}
			});
		}

		// The dialog is only shown later, from the request callback, once the server asks for a
		// captcha.
		requestCaptcha();
	}

	public void show() {
		if (dialog != null)
			dialog.show();
	}

	public void dismiss() {
		// A dialog that was never shown calls no onDismiss listener.
		if (dialog != null && !dialog.isShowing())
			AlertUtil.hideProgress();
		// Every report uses action type 1: after verification, when no captcha is needed, and on
		// request errors. An empty value tells the caller that no captcha was entered.
		if (callbackListener != null) {
			String _uuid = "", _captchaValue = "";
			// The UUID is passed only together with a value, so the two are either both empty or
			// both set.
			if (!TextUtils.isEmpty(captchaValue)) {
				_uuid = uuid;
				_captchaValue = captchaValue;
			}
			callbackListener.onCaptchaCallback(1, _captchaValue, _uuid);
		}
		// Dismissing a shown dialog fires the onDismiss listener, which hides the progress
		// indicator.
		if (dialog != null)
			dialog.dismiss();
	}

	public void setDialogCallbackListener(OnDialogCallbackListener listener) {
		callbackListener = listener;
	}

	public interface OnDialogCallbackListener {
		void onCaptchaCallback(int actionType, String captchaValue, String uuid);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(captchaBtn)) {
			// A refresh issues a new request with a new UUID.
			requestCaptcha();
		} else if (v.equals(backBtn)) {
			if (dialog != null)
				dialog.dismiss();
		} else if (v.equals(payBtn)) {
			// Input is trimmed. Blank input shows a toast and leaves the dialog open.
			final String captchaValue = captchaInput.getText().toString().trim();
			if (TextUtils.isEmpty(captchaValue)) {
				SnailPayUtil.showToast("验证码未输入");
				return;
			}
			this.captchaValue = captchaValue;
			dismiss();
		}
	}

	private void requestCaptcha() {
		// The UUID is kept final for the callback and also stored in the uuid field in the same
		// expression on the next line.
		final String uid = UUID.randomUUID().toString();
		CaptchaSession session = new CaptchaSession(hostType, uuid = uid, false, new OnFinishListener<Captcha>() {
			public void notifyUIRefresh(Captcha captcha) {
				LogUtil.i(TAG, "获取验证码成功-" + captcha.getBitmap());
				captcha.setUuid(uid);
				// When the server needs no captcha, the dialog closes at once and reports empty
				// strings, unless a value was verified earlier.
				if (!captcha.isUseCaptcha()) {
					dismiss();
				} else {
					if (captchaBtn != null)
						captchaBtn.setImageBitmap(captcha.getBitmap());
					// Clears any earlier input so it is not sent with the new image.
					if (captchaInput != null)
						captchaInput.setText("");
					show();
				}
			}

			public void notifyShowError(String msg) {
				LogUtil.i(TAG, "获取验证码错误-" + msg);
				// A failed request takes the same dismiss path, so the caller still gets its
				// callback.
				dismiss();
			}
		});
		payService.getRequest(context, session);
	}

}
