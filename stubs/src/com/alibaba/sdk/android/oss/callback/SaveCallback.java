/*
 * Stand-in for the Alibaba OSS Android SDK 1.x (com.alibaba.sdk.android.oss), which can't be had.
 * Reports of a background upload, called on the worker thread; progress is cumulative.
 */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public abstract class SaveCallback {

    public abstract void onSuccess(String objectKey);

    public abstract void onProgress(String objectKey, int byteCount, int totalSize);

    public abstract void onFailure(String objectKey, OSSException ossException);
}
