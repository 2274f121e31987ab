/*
 * Holds SharedPreferences file and key names. TokenUtil stores the app id under APP_ID in the
 * FILE_URL_PARAMS file.
 */
package com.alvaza.platform.sdk.dialog;

public class SPConstant {
    public static final String APP_ID = "app_id";
    public static final String FILE_LOGIN_ACCOUNT = "file_login_account";
    public static final String ACCOUNT_INFO = "account_info";
    public static final String CURRENT_ACCOUNT = "current_account";
    public static final String FILE_URL_PARAMS = "file_url_params";

}
