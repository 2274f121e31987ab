// Stand-in for the Pool aggregation framework: its Application, which starts the channel proxy.
package com.sybevio.app.sdk.framework;

import android.app.Application;

import com.sybevio.app.sdk.PoolProxyChannel;

public class PoolApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PoolProxyChannel.getInstance().applicationStart(this);
    }
}
