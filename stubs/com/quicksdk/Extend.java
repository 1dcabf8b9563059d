// Stand-in for the QuickSDK channel SDK's Extend: this stand-in is one channel, number 1.
package com.quicksdk;

public class Extend {
    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    public int getChannelType() {
        return 1;
    }
}
