/*
 * Stand-in for the Alibaba OSS Android SDK 1.x (com.alibaba.sdk.android.oss), which can't be had.
 * Switches the stand-in's request log (android.util.Log, tag "OSSFile").
 */
package com.alibaba.sdk.android.oss.util;

public class OSSLog {

    private static volatile boolean enabled;

    public static void enableLog(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
