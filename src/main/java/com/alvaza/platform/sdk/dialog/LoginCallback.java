/*
 * Receives the LoginBean after a login succeeds.
 */
package com.alvaza.platform.sdk.dialog;

public interface LoginCallback {

    void loginSuccess(LoginBean bean);

}
