// Stand-in for the Pool aggregation framework: the game's exit dialog listener.
package com.sybevio.app.sdk.framework;

public interface PoolExitDialogListener {
    void onDialogResult(int result, String msg);
}
