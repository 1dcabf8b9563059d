// Stand-in for the QuickSDK channel SDK's splash screen: a plain full-screen view in
// getBackgroundColor() that calls onSplashStop() a moment later.
package com.quicksdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public abstract class QuickSdkSplashActivity extends Activity {

    public abstract void onSplashStop();

    public abstract int getBackgroundColor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View splash = new View(this);
        splash.setBackgroundColor(getBackgroundColor());
        setContentView(splash);
        Log.i(QuickSDK.TAG, "splash shown");
        splash.postDelayed(new Runnable() {
            public void run() {
                Log.i(QuickSDK.TAG, "splash stop");
                onSplashStop();
            }
        }, 1000);
    }
}
