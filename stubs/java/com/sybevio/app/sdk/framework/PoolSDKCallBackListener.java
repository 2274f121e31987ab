// Stand-in for the Pool aggregation framework: the game's callback listener.
package com.sybevio.app.sdk.framework;

public interface PoolSDKCallBackListener {
    void poolSdkCallBack(int code, String msg);
}
