/*
 * Stand-in for the Alibaba OSS Android SDK 1.x (com.alibaba.sdk.android.oss), which can't be had.
 * A failed request. getOssRespInfo() is null for local failures (I/O, cancelled), else holds the
 * status (403 refused, 404 no such object). Unchecked, so upload() needs no try.
 */
package com.alibaba.sdk.android.oss.model;

public class OSSException extends RuntimeException {

    private final OSSResponseInfo respInfo;

    public OSSException(Integer statusCode, String message) {
        super(message);
        this.respInfo = statusCode == null ? null : new OSSResponseInfo(statusCode);
    }

    public OSSResponseInfo getOssRespInfo() {
        return respInfo;
    }
}
