/*
 * Shows an update prompt whose content comes from static state that other code must set first.
 * dialogType picks the case, updateModel supplies the app name and version for the message, and
 * apkFile is the package to install. The constructor decides once whether the screen is narrow.
 * show() then builds the dialog from resources looked up by name, fills the text and button label
 * for the chosen type, and wires both buttons. Confirming either starts the download service or
 * hands the existing APK to the system installer.
 */
package com.tortetro.mobilesdk.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tortetro.mobilesdk.giftpacks.util.GiftPackUtils;
import com.tortetro.sdkcore.entry.GameConfig;
import com.tortetro.sdkcore.util.DeviceInfo2;

import java.io.File;

/**
 * 
 * 功能描述 : 更新弹窗类
 */
public final class UpdateDialog {

	// 窄屏：屏幕宽度不超过360dp
	private boolean narrowScreen = false;
	/**
	 * 样式名称
	 */
	private static String dialogStyleName = "showupdatedialog";
	/**
	 * 界面布局名称
	 */
	private static String dialogLayoutName = "snail_update_dialog";

	/**
	 * 要更新的文件
	 */
	public static File apkFile;

	/**
	 * 弹窗类型 ： 0 普通更新 1 已存在未安装
	 */
	public static int dialogType = -1;
	/**
	 * 更新的bean
	 */
	public static UpdateModel updateModel = null;

	/**
	 * 弹窗的视图名称
	 */
	private static String tipsViewName = "snail_update_tips";
	/**
	 * Set from the activity passed to show(); the click listeners read it later, so that activity
	 * is what starts the service or the installer.
	 */
	private Context context;

	public UpdateDialog() {
		// The width check runs only in portrait; in landscape narrowScreen stays false, so the
		// 344dp width is used.
		if(!GameConfig.getInstance().isLandscape()){
		try{
			int minPx = GiftPackUtils.dpToPx(360,GameConfig.getInstance().getContext());
            int widthPx = GameConfig.getInstance().getContext().getResources().getDisplayMetrics().widthPixels;
            // Narrow when 360dp in pixels is at least the screen width. At density 2.0, minPx is
            // 720, so a 720px-wide screen is narrow and a 1080px one is not.
            if(minPx>=widthPx){
                narrowScreen = true;
            }
		}catch (Exception e){
			e.printStackTrace();
		}
		}
	}

	/**
	 * 
	 * 函数功能 : 显示弹窗 在主线程中调用
	 * 
	 * 参数说明 :
	 * 
	 */
	public final void show(final Activity activity) {
		// Both static fields must be set before this call; otherwise nothing is shown.
		if (dialogType < 0 || updateModel == null) {
			return;
		}
		this.context = activity;
		final Dialog dialog = new Dialog(context, DeviceInfo2.getResId(
				this.context, dialogStyleName, "style"));
		View contentView = LayoutInflater.from(context).inflate(
				DeviceInfo2.getResId(this.context, dialogLayoutName, "layout"),
				null);
		dialog.setCanceledOnTouchOutside(false);
		// Width is fixed in dp by the flag computed at construction; height wraps the content.
		if(narrowScreen){
			dialog.setContentView(contentView, new ViewGroup.LayoutParams(DeviceInfo2.dip2px(context, 304),
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}else{
			dialog.setContentView(contentView, new ViewGroup.LayoutParams(DeviceInfo2.dip2px(context, 344),
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		TextView tipsTextView = (TextView) contentView
				.findViewById(DeviceInfo2.getResId(context, tipsViewName, "id"));
		Button yesButton = (Button) contentView
				.findViewById(DeviceInfo2.getResId(context, "update_update", "id"));
		if (dialogType == 0) {
			tipsTextView.setText(context.getString(
					DeviceInfo2.getResId(context, "snail_update_tip1", "string"),
					updateModel.getsAppName(), updateModel.getcVersionName()));
			yesButton.setText(DeviceInfo2.getResId(context,
					"snail_update_download", "string"));
		} else if (dialogType == 1) {
			tipsTextView.setText(context.getString(
					DeviceInfo2.getResId(context, "snail_update_tip2", "string"),
					updateModel.getsAppName(), updateModel.getcVersionName()));
			yesButton.setText(DeviceInfo2.getResId(context, "snail_update_insert",
					"string"));
		} else {
			// Any type other than 0 or 1 returns before listeners are set or show() is called, so
			// no dialog appears.
			return;
		}
		
		contentView.findViewById(DeviceInfo2.getResId(context, "update_cancel", "id")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}

				});
		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialogType is static and is read again at click time, so a change made after
				// show() decides which action runs.
				dialog.cancel();
				if (dialogType == 0) {
					Intent intent = new Intent(context, UpdateService.class);
					intent.setAction("com.tortetro.download");
					context.startService(intent);
				} else if (dialogType == 1) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apkFile),
							"application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}

			}
		});

		dialog.show();
	}

	/**
	 * 
	 * 函数功能 : 获取资源layout id
	 * 
	 * 参数说明 : 名称
	 * 
	 */
	@SuppressWarnings("unused")
	private static int getLayoutResId(Context context, String name) {
		return DeviceInfo2.getResId(context, name, "layout");
	}

	/**
	 * 
	 * 函数功能 : 获取资源名称为id的id
	 * 
	 * 参数说明 : 名称
	 * 
	 */
	@SuppressWarnings("unused")
	private static int getViewIdResId(Context context, String name) {
		return DeviceInfo2.getResId(context, name, "id");
	}

	/**
	 * 
	 * 函数功能 : 获取style名称的id
	 * 
	 * 参数说明 : 名称
	 * 
	 */
	@SuppressWarnings("unused")
	private static int getStyleResId(Context context, String dialogStyleName) {
		return DeviceInfo2.getResId(context, dialogStyleName, "style");
	}

	/**
	 * 
	 * 函数功能 : 获取字符串资源id
	 * 
	 * 参数说明 : name 字符串名称
	 * 
	 */
	@SuppressWarnings("unused")
	private static int getStringResId(Context context, String name) {
		return DeviceInfo2.getResId(context, name, "string");
	}
}
