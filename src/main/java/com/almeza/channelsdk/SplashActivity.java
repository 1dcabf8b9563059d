/*
 * Shows the QuickSDK splash on a white background. When the splash ends, it starts
 * YswPlayerActivity and finishes itself, so pressing back does not return to the splash.
 */
package com.almeza.channelsdk;

import android.content.Intent;
import android.graphics.Color;

import com.quicksdk.QuickSdkSplashActivity;
import com.almeza.unity.YswPlayerActivity;

public class SplashActivity extends QuickSdkSplashActivity{

    //闪屏收起之后跳转到游戏的启动Activity
    //同时finish掉SplashActivity
    @Override
    public void onSplashStop()
    {
        Intent intent = new Intent(this, YswPlayerActivity.class);
        startActivity(intent);
        finish();
    }

    //这个方法用于设置闪屏页的背景颜色
    @Override
    public int getBackgroundColor() {
        return Color.WHITE;

    }
}
