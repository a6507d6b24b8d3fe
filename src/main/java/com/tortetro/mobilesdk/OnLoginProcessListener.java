package com.tortetro.mobilesdk;

/**
 * 登录结果监听器（游戏客户端）
 */
public interface OnLoginProcessListener {
	/**
	 * 登录流程结束的回调
	 *
	 * @param resultCode 0 成功, -2 取消, 其他为错误码 (SnailErrorCode)
	 */
	public void finishLoginProcess(int resultCode);
}
