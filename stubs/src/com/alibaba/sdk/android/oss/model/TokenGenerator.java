/*
 * Stand-in for the Alibaba OSS Android SDK 1.x (com.alibaba.sdk.android.oss), which can't be had.
 * Gives the complete Authorization value of one request (null: the request may not be made).
 */
package com.alibaba.sdk.android.oss.model;

public abstract class TokenGenerator {

    public abstract String generateToken(String httpMethod, String contentMd5, String contentType,
            String date, String ossHeaders, String resource);
}
