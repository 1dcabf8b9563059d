/*
 * Joins the Unity player activity to the channel agent. onCreate publishes the activity, builds a
 * MainAgent and initializes it. Every later lifecycle or result callback runs the activity's own
 * handling first and the agent's after it.
 */
package com.almeza.unity;

import android.content.Intent;
import android.os.Bundle;

import com.almeza.android.ActivityManager;
import com.almeza.channel.ChannelAgent;
import com.almeza.channelsdk.MainAgent;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity. It creates the channel agent, which the game's scripts reach through
 * getAgent(), and hands the Activity callbacks on to it.
 */
public class YswPlayerActivity extends UnityPlayerActivity {

    /**
     * Static, so each new activity's onCreate replaces the agent; it is null until the first
     * onCreate.
     */
    private static ChannelAgent agent;

    public static ChannelAgent getAgent() {
        return agent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before anything else, because initialize() and the agent's ID getters read
        // ConfigHelper, which opens assets through ActivityManager's activity.
        ActivityManager.setActivity(this);
        super.onCreate(savedInstanceState);
        agent = new MainAgent();
        // initialize() comes before the agent's onCreate, so the agent's setup is done before its
        // first lifecycle callback.
        agent.initialize();
        agent.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        agent.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        agent.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        agent.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        agent.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        agent.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        agent.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        agent.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        agent.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        agent.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // The agent decides what Back does: it goes through the exit flow.
    @Override
    public void onBackPressed() {
        // Without the super call the default finish on Back never happens; the tests show the
        // activity still running after the exit dialog is cancelled.
        agent.onBackPressed();
    }
}
