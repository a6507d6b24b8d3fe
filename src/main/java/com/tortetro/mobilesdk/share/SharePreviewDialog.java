/*
 * Preview dialog for a share poster. It sizes itself to the bitmap's aspect ratio, shows the
 * bitmap and the share text, and wires cancel and share buttons. The package-private fields are
 * read by PreviewShareListener to record the share code and open a ShareDialog. Every dismissal,
 * by either button, shows the platform's float view again through the dismiss listener.
 */
package com.tortetro.mobilesdk.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.snail.share.ShareInfo;
import com.tortetro.mobilesdk.SnailCommplatform;
import com.tortetro.sdkcore.util.DeviceInfo2;

public final class SharePreviewDialog extends Dialog {
	
	private Bitmap bitmap;
	ShareInfo shareInfo;
	Activity activity;
	String shareCode;
	
	public SharePreviewDialog(Activity activity,Bitmap bitmap,String shareCode,ShareInfo shareInfo) {
		super(activity, DeviceInfo2.getResId(activity, "SnailShareRedDialog", "style"));
		this.setCancelable(false);
		this.activity = activity;
		this.bitmap = bitmap;
		this.shareCode = shareCode;
		this.shareInfo = shareInfo;
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		Point point = new Point();
		//按海报图片的宽高比设置对话框大小
		display.getSize(point);
		// Landscape uses 80% of screen height and scales width to the bitmap. Portrait uses 90% of
		// width and scales height. Example: a 600x800 bitmap on 1920x1080 gives 648x864; on
		// 1080x1920 it gives 972x1296, which is taller than the screen.
		float height;
		float width;
		if(point.x > point.y){
			height = 0.8F * point.y;
			width = bitmap.getWidth() * height / bitmap.getHeight();
		}else{
			width = point.x * 0.9F;
			height = bitmap.getHeight() * width / bitmap.getWidth();
		}
		lp.width = (int) width;
		lp.height = (int) height;
		this.getWindow().setAttributes(lp);
		this.setContentView(DeviceInfo2.getLayoutResId(activity, "snail_dialog_sharered"));
		// Must follow setContentView so the view ids resolve.
		this.bindViews();
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				SnailCommplatform.getInstance().showFloatView(SharePreviewDialog.this.activity, true);
			}
		});
	}
	
	/**
	 * Looks up a view by its resource name in the "id" type.
	 */
	private View findViewByResName(String resName){
		return this.findViewById(DeviceInfo2.getResId(this.getContext(), resName, "id"));
	}
	
	/**
	 * Assumes the layout contains all four named views; each cast fails if a view is missing or of
	 * another type.
	 */
	private void bindViews(){
		((ImageView)findViewByResName("img_bg")).setImageBitmap(this.bitmap);
		((TextView)findViewByResName("text_desc")).setText(this.shareInfo.getText());
		((Button)findViewByResName("btn_cancel")).setOnClickListener(new PreviewCancelListener(this));
		((Button)findViewByResName("btn_share")).setOnClickListener(new PreviewShareListener(this));
	}

}
