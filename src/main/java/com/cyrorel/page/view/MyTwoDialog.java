/*
 * Builds a title-less dialog from cyrorel_two_dialog. A single click handler dismisses the dialog
 * first and then routes to the left or right listener by comparing the clicked view with
 * buttonLeft. Listeners can be set or replaced at any time before a click, and a null listener
 * simply closes the dialog.
 */
package com.cyrorel.page.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyrorel.util.ResUtil;

/** A message with two buttons; a click closes the dialog, then runs that button's listener. */
public class MyTwoDialog extends Dialog {

	private final TextView textMessage;

	private final Button buttonLeft;

	private final Button buttonRight;

	private View.OnClickListener listenerLeft;

	private View.OnClickListener listenerRight;

	public MyTwoDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtil.getLayoutId("cyrorel_two_dialog"));
		textMessage = (TextView) findViewById(ResUtil.getViewId("cyrorel_two_dialog_message"));
		buttonLeft = (Button) findViewById(ResUtil.getViewId("cyrorel_two_dialog_button_left"));
		buttonRight = (Button) findViewById(ResUtil.getViewId("cyrorel_two_dialog_button_right"));
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing before the callback means the dialog is gone even if the listener
				// throws.
				dismiss();
				// Any view other than buttonLeft is taken as the right button, since only these
				// two buttons use this handler.
				View.OnClickListener listener = v == buttonLeft ? listenerLeft : listenerRight;
				if (listener != null) {
					listener.onClick(v);
				}
			}
		};
		buttonLeft.setOnClickListener(click);
		buttonRight.setOnClickListener(click);
	}

	public void setMessage(String message) {
		textMessage.setText(message);
	}

	public void setButtonTextLeft(String text) {
		buttonLeft.setText(text);
	}

	public void setButtonTextRight(String text) {
		buttonRight.setText(text);
	}

	public void setButtonOnClickListenerLeft(View.OnClickListener listener) {
		listenerLeft = listener;
	}

	public void setButtonOnClickListenerRight(View.OnClickListener listener) {
		listenerRight = listener;
	}
}
