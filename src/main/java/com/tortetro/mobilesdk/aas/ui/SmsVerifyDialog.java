/*
 * Asks for an SMS verification code before a voucher payment goes ahead. The constructor sets up
 * the window and stores its inputs, then bindViews wires the send, back and pay buttons. Pressing
 * send disables the button, starts a 120-second TimerCountTask and requests a code for the
 * voucher's phone. The timer calls back into notifyUIRefresh and notifyCountFinish to update the
 * button's label. Pay hands the typed code to GameSdkServerUtil.buyGoods, back reopens BuyDialog
 * with the same entry and fromLogin, and onStop stops the countdown.
 */
package com.tortetro.mobilesdk.aas.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortetro.mobilesdk.util.GameSdkServerUtil;
import com.tortetro.sdkcore.entry.PayParams;
import com.tortetro.sdkcore.model.SnailOrdinaryListener;
import com.tortetro.sdkcore.model.VoucherList;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;
import com.tortetro.sdkcore.util.TimerCountTask;

public final class SmsVerifyDialog extends Dialog implements
		TimerCountTask.OnTimerTaskListener {
	
	private EditText codeInput;
	private PayParams entry;
	private VoucherList accountInfo;
	private Activity activity;
	private Button sendButton;
	private TimerCountTask timer;

	private boolean fromLogin;
	
	@SuppressLint("NewApi")
	public SmsVerifyDialog(final Activity activity, final boolean fromLogin,
			final PayParams entry) {

		// The theme is a style resource looked up by name, with a separate style on Obox devices.
		super(activity, DeviceInfo2.getResId(activity,
				DeviceInfo2.isObox() ? "OboxSnailBuyActivity"
						: "SnailBuyActivity", "style"));

		// On Obox the SMS layout is inflated into the layout_show container of a frame layout.
		// Otherwise the window is sized from the display and the layout is set directly.
		if (DeviceInfo2.isObox()) {
			setContentView(DeviceInfo2.getLayoutResId(activity, "snail_activity_frame"));
			FrameLayout fl = (FrameLayout)findViewById(DeviceInfo2.getResId(activity, "layout_show", "id"));
			LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutInflater.inflate(DeviceInfo2.getLayoutResId(activity, "snail_sms_dialog"), fl);
		} else {
			WindowManager windowManager = activity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			
			Point outSize = new Point();
			
			display.getSize(outSize);
			
			// Landscape takes 60% by 83% of the screen, portrait 90% by 50%: 1920x1080 gives
			// 1152x896, and 1080x1920 gives 972x960.
			if(outSize.x > outSize.y) {
				lp.width = (int)(outSize.x * 0.60f );
				lp.height = (int)(outSize.y * 0.83f );
			}else {
				lp.width = (int)(outSize.x * 0.9f);
				lp.height = (int) (outSize.y * 0.5f);
			}
			
			Logger.d("TAG", "SnailSMSDialog width is " + lp.width + "height is " + lp.height);
			
			getWindow().setAttributes(lp);
			setContentView(DeviceInfo2.getLayoutResId(activity, "snail_sms_dialog"));
		}
		
		// These fields must be set before bindViews, which reads accountInfo for the tip text and
		// activity for the button label. bindViews must also follow setContentView, because it
		// finds its views in the content.
		accountInfo = VoucherList.getInstance();
		this.entry = entry;
		this.fromLogin = fromLogin;
		this.activity = activity;
		bindViews();

	}

	private void bindViews() {
		((TextView) findViewById(DeviceInfo2.getResId(getContext(),
				"text_tip_sms", "id")))
				.setText(String.format("为了保护您的账号安全,在使用%s时,请点击获取验证码按钮向您的手机(%s)发送验证码!",
						accountInfo.getSmsVoucherNames(),
						accountInfo.getVoucherSource()));

		codeInput = (EditText) findViewById(DeviceInfo2.getResId(getContext(),
				"txt_code", "id"));
		sendButton = (Button) findViewById(DeviceInfo2.getResId(getContext(),
				"btn_send_sms", "id"));
		
		sendButton.setText(DeviceInfo2.getResId(activity, "snail_gain_check", "string"));
		if (DeviceInfo2.isObox()) {
			// On Obox the send button takes focus each time the dialog is shown.
			setOnShowListener(new OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialog) {
					sendButton.requestFocus();
				}
			});
		}

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button stays disabled until the countdown finishes or the request fails, so
				// the user cannot request a second code during the 120 seconds.
				sendButton.setEnabled(false);
				timer.startTimer(120);
				GameSdkServerUtil.getSmsCode(accountInfo.getVoucherSource(),
						new SnailOrdinaryListener() {

							@Override
							public void result(int result) {
								// Only 0 counts as success. A result of -16, -7 or anything else
								// clears the timer's isRun flag, shows an error toast and
								// re-enables the button so the user can retry.
								switch (result) {
								case 0:
									DeviceInfo2.showToast("验证码发送成功！");
									break;
								case -16:
									timer.isRun = false;
									DeviceInfo2.showToast("服务器返回数据异常");
									sendButton.setEnabled(true);
									break;
								case -7:
									timer.isRun = false;
									DeviceInfo2.showToast("服务器返回数据异常");
									sendButton.setEnabled(true);
									break;
								default:
									timer.isRun = false;
									DeviceInfo2.showToast("获取验证码失败！");
									sendButton.setEnabled(true);
									break;
								}
							}
						});

			}
		});

		// The timer is created after the click listener is set. A click can only come once the
		// dialog is shown, and by then the timer exists.
		timer = new TimerCountTask();
		timer.setTimerListener(this);
		timer.isRun = true;

		findViewById(DeviceInfo2.getResId(getContext(), "btn_back",
				"id")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SmsVerifyDialog.this.dismiss();
				BuyDialog dialog = new BuyDialog(activity, entry, fromLogin);
				dialog.show();
			}
		});

		findViewById(DeviceInfo2.getResId(getContext(), "btn_pay",
				"id")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The emptiness check runs on the raw text and spaces are stripped afterwards, so
				// "12 34" is sent as "1234".
				Editable editText = codeInput.getEditableText();
				String string = editText.toString();
				if (TextUtils.isEmpty(string))
				{
					DeviceInfo2.showToast("验证码不能为空！");
				}
				else
				{
					// The dialog closes before the purchase starts, whatever buyGoods then
					// reports.
					dismiss();
					string = string.replace(" ", "");

					GameSdkServerUtil.buyGoods(activity, fromLogin, entry, accountInfo.getSelectedVoucherNames(),
							string, accountInfo.getSelectedVoucherId());
				}
			}
		});

	}

	@Override
	protected void onStop() {
		// Stops the countdown when the dialog stops.
		timer.stopCount();
		super.onStop();
	}

	@Override
	public void notifyUIRefresh(int timeLeft, String tag) {
		// With 87 seconds left the button reads "87秒后再获取".
		sendButton.setText(String.format("%s秒后再获取", timeLeft));
	}

	@Override
	public void notifyCountFinish(String tag) {
		// Restores the original label and lets the user request a new code.
		sendButton.setEnabled(true);
		sendButton.setText(DeviceInfo2.getResId(activity, "snail_gain_check", "string"));
	}
}
