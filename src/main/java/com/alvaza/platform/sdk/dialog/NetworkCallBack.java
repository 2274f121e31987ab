/*
 * Base callback for requests: onSuccess must be implemented, and onFailed does nothing unless a
 * subclass overrides it.
 */
package com.alvaza.platform.sdk.dialog;

public abstract class NetworkCallBack<T> {

    /**
     * @param t 成功获取数据后的返回值
     */
    public abstract void onSuccess(T t);

    public void onFailed(String msg) {

    }

}
