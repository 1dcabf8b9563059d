// Stand-in for the QuickSDK channel SDK's InitNotifier: the callbacks that the game implements.
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
