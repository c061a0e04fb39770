/*
 * Stand-in for the Alibaba OSS Android SDK 1.x (com.alibaba.sdk.android.oss), which can't be had.
 * Global settings of the object storage. Objects are kept as plain files at
 * <storage dir>/<bucket>/<object key>; the storage dir is the one setting, the Java system property
 * "mixun.oss.dir" (default: <java.io.tmpdir>/mixun-oss), shared by every client on the machine.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OSSService {

    public static final String STORAGE_DIR_PROPERTY = "mixun.oss.dir";

    // kept for the callers' sake: the stand-in opens no connections, so nothing reads these two
    private volatile Context context;
    private volatile String hostId;
    private volatile TokenGenerator tokenGenerator;
    private volatile AccessControlList acl;
    private volatile ClientConfiguration configuration = new ClientConfiguration();
    /** standard time minus local time, in ms */
    private volatile long timeOffsetMs;

    OSSService() {
    }

    public void setApplicationContext(Context context) {
        this.context = context;
    }

    public void setGlobalDefaultHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setGlobalDefaultTokenGenerator(TokenGenerator tokenGenerator) {
        this.tokenGenerator = tokenGenerator;
    }

    public void setCustomStandardTimeWithEpochSec(long epochSec) {
        this.timeOffsetMs = epochSec * 1000L - System.currentTimeMillis();
    }

    public void setGlobalDefaultACL(AccessControlList acl) {
        this.acl = acl;
    }

    public void setClientConfiguration(ClientConfiguration configuration) {
        this.configuration = configuration;
    }

    /** A bucket reference taking the global settings as they stand now. */
    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName, hostId, acl, tokenGenerator);
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(bucket, objectKey);
    }

    public TokenGenerator getGlobalDefaultTokenGenerator() {
        return tokenGenerator;
    }

    public AccessControlList getGlobalDefaultACL() {
        return acl;
    }

    /** The request "Date" value (GMT, RFC 1123) by the custom standard time. */
    public String currentGmtDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(System.currentTimeMillis() + timeOffsetMs));
    }

    /** The directory all buckets live in. */
    public static File storageDir() {
        return new File(System.getProperty(STORAGE_DIR_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "mixun-oss").getPath()));
    }
}
