package com.tortetro.mobilesdk.share;

/**
 * 图片下载结果的回调（GameSdkServerUtil.downloadPic）
 */
public interface DownLoadPicListener {

	/**
	 * @param bytes 下载到的图片数据，失败时为null
	 */
	void result(byte[] bytes);
}
