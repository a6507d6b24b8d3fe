/*
 * Dialog showing a grid of three share targets for one ShareInfo. The constructor sizes the window
 * to the screen and inflates the layout. It then builds the sharing API object and binds the close
 * box and grid. ShareAdapter turns each key into a label and icon. ShareItemClickListener reads
 * shareApi, shareInfo and mContext to act on the tapped position.
 */
package com.tortetro.mobilesdk.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snail.share.ShareInfo;
import com.snail.share.SnailShare;
import com.snail.share.core.api.IShare;
import com.tortetro.sdkcore.util.DeviceInfo2;
import com.tortetro.sdkcore.util.Logger;

public final class ShareDialog extends Dialog {

	Context mContext;
	IShare shareApi;
	ShareInfo shareInfo;
	private GridView gridView;
	/**
	 * Each key names both a string resource for the label and a drawable for the icon. The order
	 * matters: ShareItemClickListener maps positions 0, 1 and 2 to session, timeline and the
	 * system chooser.
	 */
	private String[] shareItems = new String[] {"snail_share_weixin", "snail_share_weixinfriends", "snail_share_more" };

	@SuppressLint("NewApi")
	public ShareDialog(Activity activity,ShareInfo shareInfo) {
		super(activity, DeviceInfo2.getResId(activity, "SnailBuyActivity", "style"));
		this.mContext = activity;
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		Point point = new Point();
		//横屏时宽高为屏幕的60%和83%，竖屏时为90%和50%
		display.getSize(point);
		// Example: a 1920x1080 landscape screen gives 1152x896 (896.4 truncated), and a 1080x1920
		// portrait screen gives 972x960.
		if(point.x > point.y){
			lp.width = (int) (point.x * 0.6F);
			lp.height = (int) (point.y * 0.83F);
		}else{
			lp.width = (int) (point.x * 0.9F);
			lp.height = (int) (point.y * 0.5F);
		}

		Logger.d("TAG", "SnailShareDialog width is "+lp.width +"height is "+lp.height);
		this.getWindow().setAttributes(lp);
		this.setContentView(DeviceInfo2.getLayoutResId(activity, "snail_share_dialog"));
		// Outside taps can't close the dialog, but the key listener below still closes it on the
		// first Back press.
		setCancelable(false);
		this.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
					dismiss();
				}
				// Returns false even after dismissing, so the key event is not marked as handled.
				return false;
			}
    	});
		this.shareInfo = shareInfo;
		// Created once per dialog and shared with the click listener through this package-private
		// field.
		this.shareApi = SnailShare.getWechatShare(activity);
		// Must run after setContentView, because the ids it resolves only exist once the layout is
		// inflated.
		this.bindViews();
	}

	private void bindViews(){
		LinearLayout boxView = (LinearLayout) this.findViewById(DeviceInfo2.getResId(this.getContext(), "snail_share_close", "id"));
		boxView.setOnClickListener(new ShareDialogDismissListener(this));
		this.gridView = (GridView) this.findViewById(DeviceInfo2.getResId(this.getContext(), "snail_share_gv", "id"));
		gridView.setAdapter(new ShareAdapter(shareItems));
		gridView.setOnItemClickListener(new ShareItemClickListener(this));
	}

	/**
	 * Grid adapter whose item count equals the number of keys passed in. Item and item id are the
	 * label resource id and the position.
	 */
	final class ShareAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private String[] itemKeys;
		private int[] labelResIds;

		public ShareAdapter(String[] keys){
			this.labelResIds = new int[keys.length];
			for(int i=0;i<keys.length;i++){
				// labelResIds holds string ids that set the label. The icon comes from itemKeys
				// through getDrawableResId.
				this.labelResIds[i] = DeviceInfo2.getResId(mContext, keys[i], "string");
			}
			this.itemKeys = keys;
			this.mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return this.labelResIds.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the label's resource id, boxed, not a view or key.
			return this.labelResIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Reuses a recycled cell and its cached holder when the grid supplies one. It inflates
			// and tags a new cell only when convertView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(DeviceInfo2.getLayoutResId(mContext, "snail_share_item"),null);
				viewHolder = new ViewHolder((ImageView) convertView.findViewById(DeviceInfo2.getResId(mContext, "image", "id")),(TextView) convertView.findViewById(DeviceInfo2.getResId(mContext, "text", "id")));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.labelView.setText(this.labelResIds[position]);
			// The icon is set as the image view's background rather than its image source.
			viewHolder.iconView.setBackgroundResource(DeviceInfo2.getDrawableResId(mContext, this.itemKeys[position]));
			return convertView;
		}

		final class ViewHolder {
			protected TextView labelView;
			protected ImageView iconView;

			public ViewHolder(ImageView iconView,TextView labelView) {
				this.labelView = labelView;
				this.iconView = iconView;
			}
		}
	}
}
