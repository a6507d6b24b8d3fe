/*
 * Handles the preview's share button: it records the dialog's share code with GameConfig, closes
 * the preview, then opens a ShareDialog on the same activity with the same share info.
 */
package com.tortetro.mobilesdk.share;

import android.view.View;

import com.tortetro.sdkcore.entry.GameConfig;

final class PreviewShareListener implements View.OnClickListener {
	private SharePreviewDialog dialog;
	
	PreviewShareListener(SharePreviewDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		GameConfig.getInstance().recordShare(dialog.shareCode);
		// Dismissing runs the preview's dismiss listener, so the float view is shown again before
		// the share dialog opens.
		dialog.dismiss();
		new ShareDialog(dialog.activity,dialog.shareInfo).show();
	}

}
