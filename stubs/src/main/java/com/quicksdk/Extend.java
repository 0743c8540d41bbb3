// Stand-in for the QuickSDK channel SDK's channel information.
package com.quicksdk;

public class Extend {
    private static final Extend INSTANCE = new Extend();
    // The real SDK takes this from the channel's configuration; here only a test's own call sets it.
    private int channelType;

    public static Extend getInstance() {
        return INSTANCE;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }
}
