/*
 * Callback that reports a submission's integer result status code.
 */
package com.tortetro.mobilesdk;

public interface OnCommitCallback {
	/**
	 * 提交结果的回调接口
	 *
	 * @param errorState 结果状态码
	 */
	public void result(int errorState);
}
