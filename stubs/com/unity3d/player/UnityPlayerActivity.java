// Stand-in for the Unity engine's UnityPlayerActivity, the game's activity: here it renders nothing.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
