/*
 * Callback taking a result code plus a string array with the role's identity values.
 */
package com.tortetro.sdkcore.open;

/**
 * Answer of SdkServerUtil.getRoleIdentity: on 0 the info is {nUserId, cSessionId, sNickname, cPhoto}, else null.
 */
public interface RoleIdentityListener {
    void result(int code, String[] info);
}
