/*
 * Defines fixed storage locations as constants, computed once at class initialization from the
 * external storage root. Directory constants end with a slash so callers can append names
 * directly, as Preferences does for head images and user folders.
 */
package org.rennenix.mixun.api;

import android.os.Environment;

/**
 * Holds only static constants; externalRoot has no trailing slash, so each subfolder path below
 * begins with one.
 */
public class StoragePaths {

    /**
     * Path to the root of the external storage.
     */
    public static final String externalRoot = Environment.getExternalStorageDirectory() + "";

    public static final String questionsDir = externalRoot + "/Download/MiXun/Questions/";

    public static final String certificateDir = externalRoot + "/Download/MiXun/Certificate/";

    /**
     * Download images path
     */
    public static final String imagesDir = externalRoot + "/Download/MiXun/Images/";

    /**
     * 云盘离线目录
     */
    public static final String cloudFileDir = externalRoot + "/Download/MiXun/CloudFile/";

    //##################################################################################################
    // Application related folder.
    //##################################################################################################

    /**
     * MiXun 生成的应用目录, 默认使用根下的 'mixun.app/
     */
    public static final String appDir = externalRoot + "/mixun.app/";

    /**
     * 头像缓存目录
     */
    public static final String headCacheDir = appDir + "cache/head/";
    /**
     * Unlike headCacheDir, this sits directly under appDir rather than inside the cache folder.
     */
    public static final String headDir = appDir + "head/";

    /**
     * 引导页缓存目录
     */
    public static final String guideCacheDir = appDir + "cache/guide/";
    /**
     * Secure zone folder.
     */
    public static final String secureZoneDir = appDir + "pangolin/SecureZone/";

    //##################################################################################################
    // Common folders.
    //##################################################################################################

    public static final String picturesDir = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getPath();
}
