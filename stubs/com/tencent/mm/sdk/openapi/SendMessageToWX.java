/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.SendMessageToWX (older package layout): the
 * request that shares a message to a chat or to the moments.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;

		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;

		public int scene;

		@Override
		public int getType() {
			return 2;
		}
	}
}
