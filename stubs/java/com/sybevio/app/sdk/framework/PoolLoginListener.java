// Stand-in for the Pool aggregation framework: the game's login listener.
package com.sybevio.app.sdk.framework;

public interface PoolLoginListener {
    void onLoginSuccess(PoolLoginInfo loginInfo);

    void onLoginFailed(String errorMsg);
}
