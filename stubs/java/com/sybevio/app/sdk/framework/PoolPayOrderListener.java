// Stand-in for the Pool aggregation framework: the listener of its order creation.
package com.sybevio.app.sdk.framework;

public interface PoolPayOrderListener {
    void onCreateOrderSuccess(PoolPayOrderInfo poolOrderInfo);

    void onCreateOrderFailed(String errorMsg);
}
