// Stand-in for the QuickSDK channel SDK's ExitNotifier: the callbacks that the game implements.
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
