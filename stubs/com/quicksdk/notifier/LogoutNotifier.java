// Stand-in for the QuickSDK channel SDK's LogoutNotifier: the callbacks that the game implements.
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
