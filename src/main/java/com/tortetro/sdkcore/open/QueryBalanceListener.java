/*
 * Callback receiving an error code together with the snailCoin and renminbi balances.
 */
package com.tortetro.sdkcore.open;

/**
 * Answer of the balance query of the user centre.
 */
public interface QueryBalanceListener {
    void onResult(int errCode, int snailCoin, int renminbi);
}
