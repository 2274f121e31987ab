/*
 * Receives the LoginBean after a registration succeeds.
 */
package com.alvaza.platform.sdk.dialog;

public interface RegisterCallback {

    void registerSuccess(LoginBean bean);

}
