// Stand-in for the Pool aggregation framework: the game's pay listener.
package com.sybevio.app.sdk.framework;

public interface PoolPayListener {
    void onPaySuccess(String custom, String msg);

    void onPayFailed(String custom, String msg);
}
