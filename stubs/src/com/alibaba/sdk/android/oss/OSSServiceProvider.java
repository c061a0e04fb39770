/*
 * Stand-in for the Alibaba OSS Android SDK 1.x (com.alibaba.sdk.android.oss), which can't be had.
 * Only the members MiXun calls. Objects are stored as files under one directory shared by every
 * client on the machine: see OSSService.STORAGE_DIR_PROPERTY.
 */
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {

    private static final OSSService SERVICE = new OSSService();

    /** The one shared service; callers overwrite its settings before use. */
    public static OSSService getService() {
        return SERVICE;
    }
}
