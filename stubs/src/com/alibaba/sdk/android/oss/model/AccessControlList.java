/*
 * Stand-in for the Alibaba OSS Android SDK 1.x (com.alibaba.sdk.android.oss), which can't be had.
 * Bucket access: PUBLIC_READ objects are read without a signature.
 */
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
    PRIVATE, PUBLIC_READ
}
