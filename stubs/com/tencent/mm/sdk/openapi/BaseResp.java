/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.BaseResp (older package layout); one response
 * type with the newer modelbase.BaseResp.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp extends com.tencent.mm.sdk.modelbase.BaseResp {
}
