/*
 * Stand-in for the Alibaba OSS Android SDK 1.x (com.alibaba.sdk.android.oss), which can't be had.
 * The storage's answer to a failed request.
 */
package com.alibaba.sdk.android.oss.model;

public class OSSResponseInfo {

    private final int statusCode;

    OSSResponseInfo(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
