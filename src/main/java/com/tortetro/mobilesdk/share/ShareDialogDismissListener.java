/*
 * Click handler that closes the ShareDialog passed to it; it is attached to the dialog's close
 * box.
 */
package com.tortetro.mobilesdk.share;

import android.view.View;

final class ShareDialogDismissListener implements View.OnClickListener {

	private ShareDialog dialog;
	
	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
	
	ShareDialogDismissListener(ShareDialog dialog){
		this.dialog = dialog;
	}

}
