/*
 * Stand-in for the Alibaba OSS Android SDK 1.x (com.alibaba.sdk.android.oss), which can't be had.
 * Connection settings; the stand-in stores objects locally and opens no connections.
 */
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {

    private int connectTimeout;
    private int socketTimeout;
    private int maxConnections;

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }
}
