/*
 * Stand-in for the Alibaba OSS Android SDK 1.x (com.alibaba.sdk.android.oss), which can't be had.
 * Options of a background transfer. The stand-in copies with one thread; a transfer that fails
 * locally (I/O) is tried again autoRetryTime times.
 */
package com.alibaba.sdk.android.oss.model;

public class ResumableTaskOption {

    private int threadNum = 1;
    private int autoRetryTime;

    public void setThreadNum(int threadNum) {
        this.threadNum = threadNum;
    }

    public void setAutoRetryTime(int autoRetryTime) {
        this.autoRetryTime = autoRetryTime;
    }

    public int getAutoRetryTime() {
        return autoRetryTime;
    }
}
