/*
 * Click handler that closes the share preview dialog it was built with, which also fires that
 * dialog's dismiss listener.
 */
package com.tortetro.mobilesdk.share;

import android.view.View;

final class PreviewCancelListener implements View.OnClickListener {
	private SharePreviewDialog dialog;
	
	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
	
	PreviewCancelListener(SharePreviewDialog dialog){
		this.dialog = dialog;
	}

}
