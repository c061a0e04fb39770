/*
 * Stand-in for the Alibaba OSS Android SDK 1.x (com.alibaba.sdk.android.oss), which can't be had.
 * A bucket reference: its name, host, access control and token generator (taken from the
 * service's global settings when the reference is made).
 */
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.TokenGenerator;

import java.io.File;

public class OSSBucket {

    final String name;
    volatile String hostId;
    volatile AccessControlList acl;
    final TokenGenerator tokenGenerator;

    public OSSBucket(String name, String hostId, AccessControlList acl, TokenGenerator tokenGenerator) {
        this.name = name;
        this.hostId = hostId;
        this.acl = acl;
        this.tokenGenerator = tokenGenerator;
    }

    public void setBucketHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setBucketACL(AccessControlList acl) {
        this.acl = acl;
    }

    File dir() {
        return new File(OSSService.storageDir(), name);
    }
}
