// Stand-in for the QuickSDK channel SDK's User: login stands for the channel's sign-in screen and
// signs in a new guest account; switchAccount stands for the switch in the SDK's floating menu.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    private static final User instance = new User();

    private UserInfo user;

    public static User getInstance() {
        return instance;
    }

    public void login(Activity activity) {
        user = newGuest();
        Log.i(QuickSDK.TAG, "login " + user.getUID());
        QuickSDK.getInstance().loginNotifier.onSuccess(user);
    }

    public void logout(Activity activity) {
        Log.i(QuickSDK.TAG, "logout " + (user == null ? null : user.getUID()));
        user = null;
        QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    public void switchAccount(Activity activity) {
        user = newGuest();
        Log.i(QuickSDK.TAG, "switchAccount " + user.getUID());
        QuickSDK.getInstance().switchAccountNotifier.onSuccess(user);
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
        Log.i(QuickSDK.TAG, "setGameRoleInfo " + roleInfo + " isCreate=" + isCreate);
    }

    private static UserInfo newGuest() {
        String uid = UUID.randomUUID().toString();
        return new UserInfo(uid, "guest-" + uid.substring(0, 8), UUID.randomUUID().toString());
    }
}
