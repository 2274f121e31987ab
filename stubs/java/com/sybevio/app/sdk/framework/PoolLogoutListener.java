// Stand-in for the Pool aggregation framework: its logout listener.
package com.sybevio.app.sdk.framework;

public interface PoolLogoutListener {
    void onLogoutSuccess();
}
