/*
 * A Volley error that carries only a message string.
 */
package com.alvaza.platform.sdk.dialog;

import com.android.volley.VolleyError;

/**
 * 数据异常
 */
public class UserOperateError extends VolleyError {
    public UserOperateError(String exceptionMessage) {
        super(exceptionMessage);
    }
}
