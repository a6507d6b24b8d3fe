/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.BaseReq (the SDK's older package layout, used
 * by its share side); one request type with the newer modelbase.BaseReq, so IWXAPI.sendReq takes it.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq extends com.tencent.mm.sdk.modelbase.BaseReq {
}
