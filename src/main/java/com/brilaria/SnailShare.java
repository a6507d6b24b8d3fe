/*
 * Wraps ShareSDK setup and its one-key share dialog behind a lazily created singleton. A caller
 * first initialises the SDK with init, or with initShareSDKConf, which also registers Sina Weibo,
 * WeChat and WeChat Moments credentials. It then calls shareScreenShot to open the dialog for a
 * title, text and local image. Share results go to the single listener stored by
 * setonShareClickListener.
 */
package com.brilaria;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.brilaria.model.ImgShareConf;
import com.brilaria.model.SinaShareConf;
import com.brilaria.model.WXShareConf;

import java.util.HashMap;

public class SnailShare {
	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static SnailShare instance;
	private OnShareClickListener shareClickListener;

	public static SnailShare getInstance()  
    {  
        if (instance == null)  
        {  
            instance = new SnailShare();  
        }  
        return instance;  
    }
	public void init(Context context)
	{
		ShareSDK.initSDK(context);
		 
	}

	/**
	 * Initialises the SDK with appkey, then registers each platform's developer info as a
	 * key-value map. Sina Weibo takes its values from sinaShareConf, while both WeChat maps are
	 * built from the one wxShareConf. Neither config may be null, because their getters are called
	 * unguarded.
	 */
	public void initShareSDKConf(Context context, String appkey,
			 SinaShareConf sinaShareConf, WXShareConf wxShareConf) {
		ShareSDK.initSDK(context, appkey);

		HashMap<String, Object> shareHashMap = new HashMap<String, Object>();
		shareHashMap.put("Id", sinaShareConf.getId());
		shareHashMap.put("SortId", sinaShareConf.getSortId());
		shareHashMap.put("AppKey", sinaShareConf.getAppKey());
		shareHashMap.put("AppSecret", sinaShareConf.getAppSecret());
		shareHashMap.put("RedirectUrl", sinaShareConf.getRedirectUrl());
		shareHashMap.put("ShareByAppClient",
				sinaShareConf.isShareByAppClient());
		shareHashMap.put("Enable", sinaShareConf.isEnable());
		ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, shareHashMap);
		
		HashMap<String, Object> wxHashMap = new HashMap<String, Object>();
		wxHashMap.put("Id", wxShareConf.getId());
		wxHashMap.put("SortId", wxShareConf.getSortId());
		wxHashMap.put("AppId", wxShareConf.getAppId());
		wxHashMap.put("AppSecret", wxShareConf.getAppSecret());
		wxHashMap.put("BypassApproval", wxShareConf.isBypassApproval());
		wxHashMap.put("Enable",wxShareConf.isEnable());
		ShareSDK.setPlatformDevInfo(Wechat.NAME, wxHashMap);
		
		HashMap<String, Object> wxMHashMap = new HashMap<String, Object>();
		// WeChat Moments reuses WeChat's credentials, but its Id and SortId are one higher. For
		// example, Id 4 and SortId 7 become 5 and 8, so the two platforms never share an Id or
		// SortId.
		wxMHashMap.put("Id", wxShareConf.getId() +1);
		wxMHashMap.put("SortId", wxShareConf.getSortId()+1);
		wxMHashMap.put("AppId", wxShareConf.getAppId());
		wxMHashMap.put("AppSecret", wxShareConf.getAppSecret());
		wxMHashMap.put("BypassApproval", wxShareConf.isBypassApproval());
		wxMHashMap.put("Enable",wxShareConf.isEnable());
		ShareSDK.setPlatformDevInfo(WechatMoments.NAME, wxMHashMap);
		
		
 
	}
	/**
	 * Title, text and local image path are passed as they are, while the image URL and page URL
	 * are set only when non-null. Silent mode is switched on.
	 */
	private void showShare(ImgShareConf imgshare, Context context) {
		OnekeyShare oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize();

		oks.setTitle(imgshare.getShareTitle());
		oks.setText(imgshare.getShareText());
		oks.setImagePath(imgshare.getPicPath());
		if (imgshare.getShareImgUrl() != null) {
			oks.setImageUrl(imgshare.getShareImgUrl());
		}
		if (imgshare.getShareUrl() != null) {
			oks.setUrl(imgshare.getShareUrl());
		}
		oks.setSilent(true);

		oks.show(context);
		// Each result id from the dialog is forwarded unchanged to the registered
		// OnShareClickListener.
		oks.setOnOnekeyShareListener(new OnekeyShare.OnOnekeyShareListener() {

			@Override
			public void OnekeyShareListener(int resultId) {
				shareClickListener.onShareResult(resultId);
			}
		});
	}


	/**
	 * Only non-null arguments are copied into a fresh ImgShareConf, so a null leaves that field at
	 * ImgShareConf's own default before the dialog opens.
	 */
	public void shareScreenShot( String title,
			String contentText, String picPath,
			Context context) {

		ImgShareConf imgshare = new ImgShareConf();
		if (title != null) {
			imgshare.setShareTitle(title);
		}
		if (contentText != null) {
			imgshare.setShareText(contentText);
		}

		if (picPath != null) {
			imgshare.setPicPath(picPath);
		}
		if (imgshare != null) {
			showShare(imgshare, context);
		}

	}

	/**
	 * Replaces any earlier listener, since only one is kept.
	 */
	public void setonShareClickListener(OnShareClickListener clickListener) {
		shareClickListener = clickListener;

	}

	public interface OnShareClickListener {
		public void onShareResult(int resultId);
	}
}
