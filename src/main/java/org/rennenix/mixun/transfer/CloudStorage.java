/*
 * Wraps the OSS SDK for the app's transfers. It configures a service and bucket, moves files up
 * and down with background tasks, deletes objects, and registers encrypted uploads with the app's
 * server. initFileBucket or initIconBucket must run before any method that uses bucket, because
 * the constructors leave it null; each of them installs the token generator that signs later SDK
 * requests. encryptFile and decryptFile are static helpers that stream files through the crypto
 * service in fixed-size blocks. The static fields deleteStatus, lastRequest and lastAuthHeader are
 * shared with AuthTokenGenerator across every instance.
 */
package org.rennenix.mixun.transfer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.DeleteCallback;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.ResumableTaskOption;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.alibaba.sdk.android.oss.util.OSSLog;
import com.alibaba.sdk.android.oss.util.OSSToolKit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.abstractj.kalium.crypto.Hash;
import org.abstractj.kalium.crypto.Random;
import org.abstractj.kalium.encoders.Encoder;
import org.rennenix.mixun.config.DatabaseManager;

/**
 * 使用oss提供下载及上传服务
 */
public class CloudStorage {

    protected static final String TAG = CloudStorage.class.getSimpleName();
    /**
     * Source of signatures and file ids; AuthTokenGenerator also reads it directly through this
     * package-private field.
     */
    org.rennenix.mixun.api.ApiClient serverApi;
    private org.rennenix.mixun.crypto.MessageCrypto sessionKeys;

    /**
     * Written by AuthTokenGenerator while it signs a DELETE: set to null first, then to "release"
     * when the server answers that way. The field is static, so deletes from any instance share
     * it.
     */
    public static String deleteStatus;
    private OSSService ossService;
    private OSSBucket bucket;
    private TaskHandler taskHandler;
    private Hash keyHelper;
    /**
     * Together with lastRequest, forms a one-entry cache for non-index GET headers. The stored
     * value already includes the full header prefix.
     */
    public static String lastAuthHeader;
    /**
     * The signed request string followed by the resource, compared as one string on the next GET.
     */
    public static String lastRequest;
    /**
     * True selects the "2015index/" object prefix and the index signing endpoints; false selects
     * "2015/" and the regular ones. Only the constructor sets it.
     */
    boolean indexMode;

    /**
     * default constructor
     */
    public CloudStorage() {
        this(false, null);
    }

    public CloudStorage(boolean indexMode) {
        this(indexMode, null);
    }

    /**
     * A null serverApi falls back to the app-wide service manager. sessionKeys is then taken from
     * whichever client was chosen, so that client must be ready before construction.
     */
    public CloudStorage(boolean indexMode, org.rennenix.mixun.api.ApiClient serverApi) {
        this.indexMode = indexMode;
        OSSLog.enableLog(true);

        ossService = OSSServiceProvider.getService();
        keyHelper = new Hash();
        if (serverApi == null) {
            this.serverApi = org.rennenix.mixun.api.AppController.getServiceManager();
        } else {
            this.serverApi = serverApi;
        }

        this.sessionKeys = this.serverApi.getCrypto();
    }

    /**
     * 加密文件
     */
    public static File encryptFile(String cleanPath, String key, String nonce) {

        // Returns null when the source file is missing. Otherwise the encrypted copy is written to
        // the cache path derived from cleanPath, replacing any earlier copy.
        File fin = new File(cleanPath);
        File oldEncode = null;
        if (!fin.exists()) {
            return oldEncode;
        }

        String encodePath = org.rennenix.mixun.util.FileUtils.cacheFilePath(cleanPath);
        Log.v(TAG, "encrypt file path = " + encodePath);
        // 检查加密的文件，有没有存在，如存在则删除
        oldEncode = new File(encodePath);

        File fp = oldEncode.getParentFile();
        if (fp != null && !fp.exists()) {
            fp.mkdirs();
        }

        if (oldEncode.exists()) {
            Log.v(TAG, "the encode file has already exits...");
            oldEncode.delete();
        }

        // key and nonce arrive as hex strings and are decoded once, then used for every block.
        byte[] byteKey = Encoder.HEX.decode(key);
        byte[] byteNonce = Encoder.HEX.decode(nonce);

        InputStream is = null;
        OutputStream os = null;
        try {
            oldEncode.createNewFile();
            is = new FileInputStream(fin);
            os = new FileOutputStream(oldEncode);

            // Input is read in 524288-byte (512 KiB) blocks. Each block is encrypted on its own
            // and its output is appended after the previous block's, so decryptFile has to read
            // back exactly one encrypted block at a time.
            byte[] cache = new byte[524288];

            int nRead = -1;
            while ((nRead = is.read(cache)) >= 0) {
                byte[] middle;
                // A short read is copied into an exact-length array so the cipher never sees bytes
                // left over from the previous block. With full reads, a 600000-byte file gives
                // blocks of 524288 and 75712 bytes.
                if (nRead != 524288) {
                    byte[] newCache = new byte[nRead];
                    newCache = Arrays.copyOfRange(cache, 0, nRead);
                    middle = org.rennenix.mixun.api.AppController.getServiceManager().getCrypto().encryptWithPeerKey(byteNonce,
                            byteKey, newCache);
                } else {
                    middle = org.rennenix.mixun.api.AppController.getServiceManager().getCrypto().encryptWithPeerKey(byteNonce,
                            byteKey, cache);
                }
                os.write(middle, 0, middle.length);
                os.flush();
            }
            is.close();
            os.close();
            // On success the streams are closed here and again in the finally, which is harmless
            // for file streams. An IOException instead leads to the null return below.
            return oldEncode;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
        return null;
    }

    /**
     * 解密文件
     */
    public static boolean decryptFile(File srcFile, String destPath, byte[] key, byte[] nonce) {
        Log.v(TAG, "encode file path = " + srcFile.getPath());
        Log.v(TAG, "encode file size = " + srcFile.length());
        Log.v(TAG, "decode file path = " + destPath);
        File newDecode = new File(destPath);

        if (newDecode.exists()) {
            newDecode.mkdirs();
        }
        // An unreadable source returns false before any stream is opened.
        if (srcFile == null || !srcFile.canRead()) {
            return false;
        }
        File path = new File(newDecode.getParent());

        if (!path.exists()) {
            path.mkdirs();
        }

        InputStream is = null;
        OutputStream os = null;
        try {
            // Any existing destination is deleted and recreated, so the output never appends to
            // old data.
            if (newDecode.exists()) {
                newDecode.delete();
            }
            newDecode.createNewFile();

            is = new FileInputStream(srcFile);
            os = new FileOutputStream(newDecode);

            // 524304 is 16 more than encryptFile's 524288 block. A read therefore lines up with
            // one encrypted block only when each encrypted full block is exactly 16 bytes longer
            // than its plaintext.
            byte[] cache = new byte[524304];

            int nRead = -1;
            byte[] middle = null;
            while ((nRead = is.read(cache)) >= 0) {
                if (nRead != 524304) {
                    byte[] newCache = new byte[nRead];
                    newCache = Arrays.copyOfRange(cache, 0, nRead);
                    middle = org.rennenix.mixun.api.AppController.getServiceManager().getCrypto().decryptBytes(key, nonce, newCache);
                } else {
                    middle = org.rennenix.mixun.api.AppController.getServiceManager().getCrypto().decryptBytes(key, nonce, cache);
                }
                os.write(middle, 0, middle.length);
                Log.d(TAG, "cache length = " + cache.length + "  mid length = " + middle.length);
                os.flush();
            }
            // The encrypted source is deleted only after every block has been written; on an
            // IOException it stays in place and false is returned.
            if (srcFile.exists()) {
                srcFile.delete();
            }
            is.close();
            os.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
        return false;
    }

    /**
     * Used by the finally blocks. A null stream is skipped and a close failure is only printed, so
     * cleanup never throws.
     */
    static void closeQuietly(java.io.Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 异步下载对象数据
     */
    public TaskHandler downloadFile(String objectName, String destPath, GetFileCallback callback) {
        // 确保本地目录均存在
        org.rennenix.mixun.util.FileUtils.ensureDirectory2(new File(destPath).getParent());

        // The prefix must match the one uploadFile used for the same indexMode, or the object name
        // will differ.
        String object = "";
        if (indexMode) {
            object = "2015index/" + objectName;
        } else {
            object = "2015/" + objectName;
        }
        TaskHandler handler = null;
        try {
            OSSFile downloadFile = new OSSFile(bucket, object);
            ResumableTaskOption option = new ResumableTaskOption();
            // Downloads use five threads and one automatic retry.
            option.setThreadNum(5);
            option.setAutoRetryTime(1);
            handler = downloadFile.ResumableDownloadToInBackground(destPath, option, callback);
            // Only the most recent task handle is kept. Any exception while starting the download
            // is printed and null is returned.
            taskHandler = handler;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handler;

    }

    /**
     * 异步上传文件
     */
    public TaskHandler uploadFile(String dstPath, String localPath, SaveCallback saveCallback) throws FileNotFoundException {
        // Uses the same prefix scheme as downloadFile. A FileNotFoundException from
        // setUploadFilePath propagates to the caller.
        if (indexMode) {
            dstPath = "2015index/" + dstPath;
        } else {
            dstPath = "2015/" + dstPath;
        }
        File updatefile = new File(localPath);
        OSSFile uploadFile = ossService.getOssFile(bucket, dstPath);
        // The content type is always "text/plain", whatever the file holds.
        uploadFile.setUploadFilePath(updatefile.getAbsolutePath(), "text/plain");
        ResumableTaskOption option = new ResumableTaskOption();
        option.setThreadNum(5);
        // Uploads allow two automatic retries, against one for downloads.
        option.setAutoRetryTime(2);
        taskHandler = uploadFile.ResumableUploadInBackground(option, saveCallback);
        return taskHandler;
    }

    /**
     * 上传附件
     */
    public String uploadAttachment(org.rennenix.mixun.data.model.FileRecord newRecord) {
        String path = newRecord.filePath;
        File newFile = new File(path);
        String fileId = null;
        if (newFile.exists()) {
            // Each attachment gets a fresh key, the SHA-256 of random bytes, plus a new nonce,
            // both hex encoded. Both are sent to the server and, on success, stored on the record.
            byte[] nonce = org.rennenix.mixun.crypto.MessageCrypto.nextNonce();
            byte[] fileRdnKey = keyHelper.sha256(new Random().randomBytes());
            String key = Encoder.HEX.encode(fileRdnKey);
            String strNonce = Encoder.HEX.encode(nonce);
            Log.d(TAG, "nonce = " + strNonce);
            String name = newFile.getName();
            // The value sent as userId comes from Preferences.getDecryptedPassword().
            String userId = org.rennenix.mixun.api.Preferences.getInstance().getDecryptedPassword();
            String size = String.valueOf(newFile.length());
            String hash = null;
            try {
                // If the MD5 cannot be computed, hash stays null and is still sent and stored.
                hash = Encoder.HEX.encode(OSSToolKit.calFileMd5sum(newFile.getAbsolutePath()));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Attachments are always registered with type "cloud". An empty reply returns null and
            // leaves the record unchanged and unsaved.
            fileId = serverApi.getFileId("cloud", name, size, hash, key, strNonce, userId);
            if (!TextUtils.isEmpty(fileId)) {
                newRecord.fileKey = key;
                newRecord.fileNonce = strNonce;
                newRecord.fileId = fileId;
                // first=false and the size are set only together with a valid id, and save()
                // persists them.
                newRecord.first = false;
                newRecord.fileSize = Long.valueOf(size);
                newRecord.fileHash = hash;
                newRecord.save();
            } else {
                fileId = null;
            }

        } else {
            fileId = null;
        }
        return fileId;
    }

    /**
     * 上传多媒体消息
     */
    public String uploadMediaItem(org.rennenix.mixun.data.model.ExtraRecord newRecord) {
        String path = newRecord.filePath;
        File newFile = new File(path);
        String fileId = null;
        if (!newFile.exists()) {
            // A missing file sets state 300006 and returns before saveAndNotify, so this path
            // neither persists nor announces the new state.
            newRecord.state = 300006;
            return fileId;
        } else {
            byte[] nonce = org.rennenix.mixun.crypto.MessageCrypto.nextNonce();
            byte[] fileRdnKey = keyHelper.sha256(new Random().randomBytes());
            String key = Encoder.HEX.encode(fileRdnKey);
            String strNonce = Encoder.HEX.encode(nonce);
            String name = newFile.getName();
            String userId = org.rennenix.mixun.api.Preferences.getInstance().getDecryptedPassword();
            String size = String.valueOf(newFile.length());
            String hash = null;
            try {
                hash = Encoder.HEX.encode(OSSToolKit.calFileMd5sum(newFile.getAbsolutePath()));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // "file" maps to "cloud", while "voice" and "image" pass through unchanged; any other
            // fileType sends an empty type.
            String type = "";
            if ("file".equals(newRecord.fileType)) {
                type = "cloud";
            } else if ("voice".equals(newRecord.fileType)) {
                type = "voice";
            } else if ("image".equals(newRecord.fileType)) {
                type = "image";
            }
            fileId = serverApi.getFileId(type, name, size, hash, key, strNonce, userId);
            if (!TextUtils.isEmpty(fileId)) {
                // 拿到新的fileId则清除旧fileId的缓存，使得后续读取的是新写入的cache
                org.rennenix.mixun.cache.FileCache.getInstance().remove(newRecord.fileId);
                // The cache removal above must come before fileId is replaced here, because the
                // cache is keyed by the old id.
                newRecord.fileKey = key;
                newRecord.fileNonce = strNonce;
                newRecord.fileId = fileId;
                newRecord.fullSize = Long.valueOf(size);
                newRecord.first = false;
                // Success sets state 300002 and failure sets 300006; both reach saveAndNotify
                // below.
                newRecord.state = 300002;
                newRecord.fileHash = hash;
            } else {
                newRecord.state = 300006;
            }

        }
        // Reached on both the success and the failure path for an existing file.
        DatabaseManager.getFileExtraStore().saveAndNotify(newRecord);
        return fileId;
    }

    /**
     * 初始化云存储
     */
    public void initFileBucket(String loginUserId) {

        // OSS 打开log日志
        OSSLog.enableLog(true);

        // OSS 获得sevice单例
        ossService = OSSServiceProvider.getService();

        keyHelper = new Hash();

        // OSS 设置context
        Context context = org.rennenix.mixun.api.AppState.getInstance().getContext();
        ossService.setApplicationContext(context);

        // OSS 设置endpoint
        ossService.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");

        // OSS 设置token自动生成工具，将该工具提供给accessKey和accessSecret
        // 这里将其作为OSS access token header的生成算法
        ossService.setGlobalDefaultTokenGenerator(new AuthTokenGenerator(this, loginUserId));

        // OSS 设置获取时间戳的标准，这里采用自定义
        // 强调一下，这里获取的时间戳是要用于OSS Auth，格林威治时间
        ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);

        // OSS 设置默认访问权限
        ossService.setGlobalDefaultACL(AccessControlList.PRIVATE);

        // OSS 设置Client配置
        ClientConfiguration conf = new ClientConfiguration();
        // Connect and socket timeouts are 15 seconds each, with up to 50 connections.
        conf.setConnectTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConnections(50);
        ossService.setClientConfiguration(conf);

        // OSS 初始化bucket
        // 得到bucket引用
        bucket = ossService.getOssBucket("mixun-files");

        // 对bucket进行设置，有一部分属性会和服务全局属性一样，不设置时使用服务的全局属性
        bucket.setBucketHostId("oss-cn-beijing.aliyuncs.com");
        // A later call to initIconBucket replaces the token generator and the bucket set here, so
        // transfers after that call go to the icon bucket.
        bucket.setBucketACL(AccessControlList.PRIVATE);
    }

    // Asynchronous deletion of specified object in the specified bucket.
    public void deleteObjectAsync(String delFileId, DeleteCallback callBack) {
        // delFileId is used as the object key exactly as given; no "2015/" or "2015index/" prefix
        // is added.
        OSSFile delObject = new OSSFile(bucket, delFileId);
        delObject.deleteInBackground(callBack);
    }

    // 初始化头像存储bucket
    public void initIconBucket(boolean isUpload) {

        // OSS 打开log日志
        OSSLog.enableLog(true);

        // OSS 获得sevice单例
        ossService = OSSServiceProvider.getService();

        keyHelper = new Hash();

        // OSS 设置context
        Context context = org.rennenix.mixun.api.AppState.getInstance().getContext();
        ossService.setApplicationContext(context);

        // OSS 设置endpoint
        ossService.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");

        // OSS 设置token自动生成工具，将该工具提供给accessKey和accessSecret
        // 这里将其作为OSS access token header的生成算法
        ossService.setGlobalDefaultTokenGenerator(new OssTokenGenerator(this, isUpload));

        // OSS 设置获取时间戳的标准，这里采用自定义
        // 强调一下，这里获取的时间戳是要用于OSS Auth，格林威治时间
        ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);

        // OSS 设置默认访问权限
        ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);

        // OSS 设置Client配置
        ClientConfiguration conf = new ClientConfiguration();
        // These client settings are the same as in initFileBucket.
        conf.setConnectTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConnections(50);
        ossService.setClientConfiguration(conf);

        // OSS 初始化bucket
        // 得到bucket引用
        bucket = ossService.getOssBucket("mixun-icon");

        // 对bucket进行设置，有一部分属性会和服务全局属性一样，不设置时使用服务的全局属性
        bucket.setBucketHostId("oss-cn-beijing.aliyuncs.com");
        // The bucket-level ACL set here is PRIVATE, unlike the PUBLIC_READ service default set
        // above.
        bucket.setBucketACL(AccessControlList.PRIVATE);
    }


    /**
     * 上传小头像
     * @return upload success/failed
     */
    public boolean uploadHead(String userId, String hashCode) {

        // The object key is "heads/" plus userId plus ".png"; the hashCode argument is used as the
        // local file path to upload.
        String fileId = "heads/" + userId + ".png";

        OSSFile uploadFile = ossService.getOssFile(bucket, fileId);
        try {
            uploadFile.setUploadFilePath(hashCode, "text/plain");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }
        ResumableTaskOption option = new ResumableTaskOption();
        option.setThreadNum(5);
        option.setAutoRetryTime(2);
        // upload
        uploadFile.upload();

        // Returns false only when setUploadFilePath throws FileNotFoundException.
        return true;

    }

    /**
     * Returns 1 when delete() succeeds. When it throws OSSException, returns 2 if
     * AuthTokenGenerator left deleteStatus set (the server answered "release") and 3 otherwise.
     * cloudId is used as the object key with no prefix.
     */
    public int deleteObject(String cloudId) {
        int isDownload = 0;
        OSSFile delObject = new OSSFile(bucket, cloudId);
        try {
            delObject.delete();
            isDownload = 1;
        } catch (OSSException e) {
            e.printStackTrace();
            if (TextUtils.isEmpty(deleteStatus)) {
                isDownload = 3;
            } else

                // 如果是已经下载后的release
                isDownload = 2;
        }
        return isDownload;
    }

    /**
     * 上传大头像
     * @return upload success/failed
     */
    public boolean uploadBigHead(String userId, String hashCode) {

        // The object key is "bigheads/" plus userId plus ".png"; hashCode is the local file path,
        // as in uploadHead.
        String fileId = "bigheads/" + userId + ".png";

        OSSFile uploadFile = ossService.getOssFile(bucket, fileId);
        try {
            uploadFile.setUploadFilePath(hashCode, "text/plain");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }
        ResumableTaskOption option = new ResumableTaskOption();
        option.setThreadNum(5);
        option.setAutoRetryTime(2);
        // upload
        uploadFile.upload();

        return true;
    }

}
