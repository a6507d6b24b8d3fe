package com.tortetro.mobilesdk;

/**
 * 支付结果监听器（游戏客户端）
 */
public interface OnPayProcessListener {
	/**
	 * 支付流程结束的回调
	 *
	 * @param resultCode 0 成功, -2002 取消, -2005 失败, 其他为错误码 (SnailErrorCode)
	 */
	public void finishPayProcess(int resultCode);
}
