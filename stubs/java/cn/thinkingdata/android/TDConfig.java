// Stand-in for the ThinkingData SDK: app id, server address and the context to keep data in.
package cn.thinkingdata.android;

import android.content.Context;

public class TDConfig {

    final Context context;
    final String appId;
    final String serverUrl;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(context.getApplicationContext(), appId, serverUrl);
    }
}
