package com.snail.share.core.api;

import com.snail.share.ShareInfo;

/**
 * 一个分享渠道
 */
public interface IShare {

	/** 分享到会话（微信好友） */
	void shareSession(ShareInfo info);

	/** 分享到朋友圈 */
	void shareTimeline(ShareInfo info);
}
