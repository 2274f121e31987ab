/*
 * Receives the final success or failure of a Facebook share.
 */
package com.alvaza.platform.sdk.share;

public interface FBShareCallBack {
    void shareSuccess();
    void shareFail();
}
