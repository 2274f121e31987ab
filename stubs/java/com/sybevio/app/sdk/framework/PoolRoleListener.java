// Stand-in for the Pool aggregation framework: the game's role data listener.
package com.sybevio.app.sdk.framework;

public interface PoolRoleListener {
    void onRoleDataSuccess(String result);
}
