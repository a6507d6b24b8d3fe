package com.tortetro.mobilesdk;

/**
 * 注销事件监听器
 */
public interface OnLogoutListener {
	/**
	 * 注销完成事件回调
	 * 
	 */
	public void result();
}
