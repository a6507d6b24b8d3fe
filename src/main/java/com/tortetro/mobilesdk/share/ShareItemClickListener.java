/*
 * Handles a tap on a ShareDialog grid cell. Positions 0 and 1 send the dialog's ShareInfo to
 * session or timeline sharing through shareApi. Position 2 builds a plain-text send intent and
 * opens the system chooser.
 */
package com.tortetro.mobilesdk.share;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

final class ShareItemClickListener implements AdapterView.OnItemClickListener {

	private ShareDialog dialog;

	ShareItemClickListener(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Positions follow ShareDialog.shareItems. Any other position matches no case and does
		// nothing.
		switch (position) {
			case 0:
				this.dialog.shareApi.shareSession(this.dialog.shareInfo);
				break;
			case 1:
				this.dialog.shareApi.shareTimeline(this.dialog.shareInfo);
				break;
			case 2:
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TITLE, this.dialog.shareInfo.getTitle());
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, this.dialog.shareInfo.getTitle() + " : " + this.dialog.shareInfo.getText());
				// The text joins only non-empty parts with " : ". Example: title "A", text "B",
				// url "C" gives "A : B : C". An empty title with text "B" gives " : B".
				String shareText = "";
				if(!TextUtils.isEmpty(this.dialog.shareInfo.getTitle())){
					shareText = this.dialog.shareInfo.getTitle();
				}
				if(!TextUtils.isEmpty(this.dialog.shareInfo.getText())){
					shareText = shareText + " : " + this.dialog.shareInfo.getText();
				}
				if(!TextUtils.isEmpty(this.dialog.shareInfo.getUrl())){
					shareText = shareText + " : " + this.dialog.shareInfo.getUrl();
				}
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				// Starts the chooser in a new task. mContext holds the activity given to
				// ShareDialog.
				sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.dialog.mContext.startActivity(Intent.createChooser(sharingIntent, this.dialog.shareInfo.getTitle()));
				break;
		}
	}

}
