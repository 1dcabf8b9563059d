/*
 * Sets out what every channel adapter must provide and how its results reach the game. The player
 * activity builds one agent and hands every Activity callback to it. The game's scripts reach the
 * agent through YswPlayerActivity.getAgent(). Login and logout results go back as Unity messages
 * to the game object named by GAME_OBJECT.
 */
package com.almeza.channel;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * What the game's scripts call on a channel, and the Activity callbacks that the player activity
 * hands on. Each channel extends it; login and logout events go back to the game through
 * triggerLoginEvent and triggerLogoutEvent.
 */
public abstract class ChannelAgent {

    /** The game object that receives the channel's events. */
    private static final String GAME_OBJECT = "ChannelAgent";

    public abstract String getChannelID();

    public abstract String getAgentID();

    public abstract String getInitUrl();

    public abstract void initialize();

    public abstract void login(String obj);

    public abstract void logout(String obj);

    public abstract void pay(String userInfo, String orderID, String productID, double pay_rmb);

    public abstract void extrascallback(String obj1, String obj2);

    public abstract void commonUToS(String userInfo, String cmd, String para);

    public abstract void onExit();

    public abstract void reportEnterZone(String userInfo);

    public abstract void reportCreateRole(String userInfo);

    public abstract void reportLoginRole(String userInfo);

    public abstract void reportLogoutRole(String userInfo);

    public abstract void reportLevelUp(String userInfo);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onBackPressed();

    /**
     * The lifecycle hooks do nothing by default, so a channel overrides only those its SDK needs.
     * The activity calls each of them after its own super call.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void triggerLoginEvent(String loginData) {
        // UnitySendMessage calls the named method on that game object with one string. The login
        // data is passed on unchanged, and the tests read it as JSON holding uid, token and
        // channel.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnLogin", loginData);
    }

    protected void triggerLogoutEvent() {
        // Logout carries no data, but the message still needs a string argument, so an empty one
        // is sent.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnLogout", "");
    }
}
