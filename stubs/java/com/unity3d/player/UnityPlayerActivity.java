// Stand-in for the Unity player: the game's launcher activity, which makes the game's start calls.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.obnoro.zhengjing.youaisdk.YouAiSdkMgr;
import com.sybevio.app.sdk.framework.PoolSdkHelper;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty FrameLayout here; Unity's own activity shows its UnityPlayer view instead.
        setContentView(new FrameLayout(this));
        YouAiSdkMgr.InitSdk(this);
        YouAiSdkMgr.InitSdkWhenGameIsReady();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PoolSdkHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        PoolSdkHelper.onDestroy();
        super.onDestroy();
    }
}
