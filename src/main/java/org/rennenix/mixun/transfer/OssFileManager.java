/*
 * Wraps the object-storage SDK for one user: initOss sets up the shared service, token generator
 * and bucket, and downloadOssFile and uploadOssFile start resumable background transfers under one
 * of two remote prefixes picked by the constructor flag. Static encryptFile and decryptFile turn a
 * local file into chunked ciphertext and back, using a shared key derived from fileKey, fileNonce
 * and the room's stored private key. uploadExtraRecord and uploadFileEntity hash a local file, ask
 * the API client for a fileId, key and nonce, and store them on the record. initOss must run
 * before any call that uses bucket.
 */
package org.rennenix.mixun.transfer;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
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
import java.util.Map;

import org.abstractj.kalium.crypto.Hash;
import org.abstractj.kalium.encoders.Encoder;
import org.abstractj.kalium.keys.KeyPair;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.ApiClient;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.FileCache;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.FileUtils;

public class OssFileManager {
    protected static final String TAG = OssFileManager.class.getSimpleName();

    /**
     * Set from the constructor's thumbnail flag; true selects the "2015index/" prefix instead of
     * "2015/" for transfers.
     */
    boolean indexMode;
    String userId;
    ApiClient cryptoManager;
    public static String lastAuthRequest;
    public static String lastAuthToken;
    /**
     * deleteOssFile returns 3 when this is empty and 2 otherwise after a failed delete; nothing
     * here assigns it.
     */
    public static String deleteStatus;
    private Hash cryptoBox;
    private OSSService ossService;
    private OSSBucket bucket;
    RoomEntity userConfig;
    /**
     * Handler of the most recent transfer started by this instance; each new download or upload
     * overwrites it.
     */
    private TaskHandler taskHandler;

    /**
     * Loads the room for userId and gets the service and API client; bucket stays unset until
     * initOss.
     */
    public OssFileManager(boolean isThumbnail, String userId) {
        this.indexMode=isThumbnail;
        this.userId=userId;
        userConfig = DatabaseManager.getRoomStore().getRoom(this.userId);
        OSSLog.enableLog(true);
        ossService = OSSServiceProvider.getService();
        cryptoBox = new Hash();
        cryptoManager = AppController.getServiceManager();
    }


    /**
     * Returns the encrypted copy written at FileUtils.cacheFilePath(originFilePath), or null if
     * the source is missing or an IOException occurs. The symmetric key comes from
     * decryptWithCurveKeys over fileKey's bytes, the room's own key pair and the Base64-decoded
     * nonce; that key and the same fileKey bytes then encrypt each chunk.
     */
    public static File encryptFile(String userId,String originFilePath,String fileNonce,String fileKey) {
        File encodeFile=null;
        File originFile=new File(originFilePath);
        if (originFile.exists()){
            RoomEntity config= DatabaseManager.getRoomStore().getRoom(userId);
            KeyPair keyPair = new KeyPair(Base64.decode(config.privateKey, Base64.DEFAULT));
            String encodeFilePath= org.rennenix.mixun.util.FileUtils.cacheFilePath(originFilePath);
            Log.v(TAG, "encrypt file path = " + encodeFilePath);
            File encodeParent = null;
            File file = new File(encodeFilePath);
            encodeParent = file.getParentFile();
            // Creates the cache directory so createNewFile below has a parent to write into.
            if (encodeParent != null) {
                if (!encodeParent.exists()) {
                    encodeParent.mkdirs();
                }
            }
            // A leftover copy from an earlier run is removed before the new one is created.
            if (file.exists()) {
                Log.v(TAG, "the encode file has already exits...");
                file.delete();
            }
            byte[] authKey = fileKey.getBytes();
            byte[] key = AppController.getServiceManager().getCrypto().decryptWithCurveKeys(authKey, keyPair.getPublicKey().toBytes(), keyPair.getPrivateKey().toBytes(), Base64.decode(fileNonce, Base64.DEFAULT));
            InputStream is = null;
            OutputStream os = null;
            try {
                file.createNewFile();
                is = new FileInputStream(originFile);
                os = new FileOutputStream(file);
                // Reads 524288-byte (512 KiB) plaintext chunks; decryptFile depends on this size
                // to split the ciphertext back into chunks.
                byte[] buffer = new byte[524288];
                int length = 0;
                // encrypt the source file chunk by chunk
                while ((length = is.read(buffer)) >= 0) {
                    byte[] midBuffer = null;
                    // A short read, normally the last one, is trimmed to its length so stale
                    // buffer bytes are not encrypted. Example: a 600000-byte file gives a full
                    // chunk and then a 75712-byte chunk.
                    if (length != 524288) {
                        midBuffer = new byte[length];
                        midBuffer = Arrays.copyOfRange(buffer, 0, length);
                        midBuffer = AppController.getServiceManager().getCrypto().encryptWithPeerKey(authKey, key, midBuffer);
                    } else {
                        midBuffer = AppController.getServiceManager().getCrypto().encryptWithPeerKey(authKey, key, buffer);
                    }
                    // Each chunk's ciphertext is written as is, with no length prefix, so chunk
                    // boundaries follow only from the fixed sizes.
                    os.write(midBuffer, 0, midBuffer.length);
                    os.flush();
                }
                is.close();
                os.close();
                encodeFile = file;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The explicit closes above are skipped on the exception paths, where these calls
                // close the still-open streams.
                CloudStorage.closeQuietly(is);
                CloudStorage.closeQuietly(os);
            }
        }
        return encodeFile;
    }

    /**
     * Reverses encryptFile: derives a shared key from the fileKey bytes, the room's key pair and
     * the decoded fileNonce, then decrypts fixed-size ciphertext chunks into destFilePath. Returns
     * true only when the whole stream was written without IOException; a null encodeFile returns
     * false at once.
     */
    public static boolean  decryptFile(String userId, File encodeFile, String destFilePath, String fileKey, String fileNonce) {
        boolean result=false;
        if (encodeFile == null) {
            return result;
        }
        Log.v(TAG, "encode file path = " + encodeFile.getPath());
        Log.v(TAG, "encode file size = " + encodeFile.length());
        Log.v(TAG, "decode file path = " + destFilePath);
        File destFile=new File(destFilePath);
        if (destFile.exists()){
            destFile.mkdirs();
        }
        byte[] authKeyBytes = fileKey.getBytes();
        byte[] shareKey = null;
        byte[] nonceBytes = Base64.decode(fileNonce, Base64.DEFAULT);
        RoomEntity config=DatabaseManager.getRoomStore().getRoom(userId);
        KeyPair keyPair = new KeyPair(Base64.decode(config.privateKey, Base64.DEFAULT));
        shareKey = AppController.getServiceManager().getCrypto().decryptWithCurveKeys(authKeyBytes, keyPair.getPublicKey().toBytes(), keyPair.getPrivateKey().toBytes(), nonceBytes);

        if (encodeFile != null && encodeFile.canRead()) {
            File newFile = new File(destFile.getParent());
            if (!newFile.exists()) {
                newFile.mkdirs();
            }

            InputStream is = null;
            OutputStream os = null;
            try {
                // An existing destination is replaced rather than appended to.
                if (destFile.exists()) {
                    destFile.delete();
                }
                destFile.createNewFile();
                is = new FileInputStream(encodeFile);
                os = new FileOutputStream(destFile);

                // 524304 is 16 bytes more than encryptFile's 524288-byte chunk, so each full read
                // matches one encrypted chunk when encryption adds 16 bytes per chunk. Example:
                // the 600000-byte file becomes 524304 + 75728 bytes and is read back as those two
                // pieces.
                byte[] cache = new byte[524304];

                int number = 0;
                while ((number = is.read(cache)) >= 0) {
                    byte[] midByte = null;
                    if (number != 524304) {
                        midByte = new byte[number];
                        midByte = Arrays.copyOfRange(cache, 0, number);
                        midByte = AppController.getServiceManager().getCrypto().decryptBytes(authKeyBytes, shareKey, midByte);
                    } else {
                        midByte = AppController.getServiceManager().getCrypto().decryptBytes(authKeyBytes, shareKey, cache);
                    }
                    os.write(midByte, 0, midByte.length);
                    Log.d(TAG, "cache length = " + cache.length + "  mid length = " + midByte.length);
                    os.flush();
                }
                // The encrypted input is deleted only after the loop has finished; if an
                // IOException occurs it is kept.
                if (encodeFile.exists()) {
                    encodeFile.delete();
                }
                is.close();
                os.close();
                result=true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CloudStorage.closeQuietly(is);
                CloudStorage.closeQuietly(os);
            }
        }

        return result;
    }


    /**
     * Starts a resumable background download of the prefixed objectKey into localPath with 2
     * threads and 1 automatic retry. Returns the SDK handler, or null if starting throws; results
     * arrive through callback.
     */
    public TaskHandler downloadOssFile(String objectKey, String localPath,GetFileCallback callback ) {
        TaskHandler handler=null;
        String remotePath=null;
        // Creates localPath's parent directory first, because the SDK writes the file there.
        FileUtils.ensureDirectory2(new File(localPath).getParent());
        if (!indexMode){
            remotePath="2015/"+objectKey;
        }else{
            remotePath = "2015index/" + objectKey;
        }
        try{
            OSSFile file=new OSSFile(bucket,remotePath);
            ResumableTaskOption resOption=new ResumableTaskOption();
            resOption.setThreadNum(2);
            resOption.setAutoRetryTime(1);

            taskHandler=file.ResumableDownloadToInBackground(localPath,resOption,callback);
            handler=taskHandler;
        }catch (Exception ossException){
            ossException.printStackTrace();
            handler=null;
        }
        return handler;
    }

    /**
     * Starts a resumable background upload of localPath to the prefixed key with 3 threads and 2
     * automatic retries and content type "text/plain"; the handler is also kept in taskHandler.
     */
    public TaskHandler uploadOssFile(String objectKey,String localPath, SaveCallback callback) throws FileNotFoundException {
        String photo=objectKey;
        String remotePath = null;
        if (!indexMode){
            remotePath="2015/"+photo;
        }else{
            remotePath = "2015index/" + photo;
        }
        File file=new File(localPath);
        OSSFile ossFile = ossService.getOssFile(bucket,remotePath);
        ossFile.setUploadFilePath(file.getAbsolutePath(), "text/plain");
        ResumableTaskOption option=new ResumableTaskOption();
        option.setThreadNum(3);
        option.setAutoRetryTime(2);
        taskHandler=ossFile.ResumableUploadInBackground(option,callback);

        return taskHandler;
    }
    /**
     * Computes the file's hex MD5, maps fileType to the API type ("file" becomes "cloud") and asks
     * getRoomFileInfo for fileId, fileNonce and fileKey. A missing file sets state 300006 without
     * saving; a missing fileId sets 300006 and saves; success fills the record, sets 300002, saves
     * and returns the fileId, otherwise null.
     */
    public String  uploadExtraRecord(ExtraRecord extraRecord){

        String fileId=null;

        String filePath = extraRecord.filePath;
        File file=new File(filePath);
        String hashCode=null;
        if (!file.exists()){

            extraRecord.state=300006;
        }else{
            String name=file.getName();
            String size=String.valueOf(file.length());
            try {
                // If hashing fails, hashCode stays null and is still sent to getRoomFileInfo.
                hashCode = Encoder.HEX.encode(OSSToolKit.calFileMd5sum(file.getAbsolutePath()));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any other fileType sends an empty type string.
            String fileType = "";
            if ("file".equals(extraRecord.fileType)) {
                fileType="cloud";
            } else if ("voice".equals(extraRecord.fileType)) {
                fileType="voice";
            } else if ("image".equals(extraRecord.fileType)) {
                fileType="image";
            }

            RoomEntity userConfig =DatabaseManager.getRoomStore().getRoom(userId);

            KeyPair keyPair = new KeyPair(Base64.decode(userConfig.privateKey, Base64.DEFAULT));
            String fileKey=null;
            String fileNonce=null;
            try {
                // Any exception here, including a null map, leaves fileId null and leads into the
                // failure branch below.
                Map map = cryptoManager.getRoomFileInfo(userId,fileType, name, size, hashCode, keyPair,userConfig.roomType);
                fileId = (String) map.get("fileId");
                fileNonce = (String) map.get("fileNonce");
                fileKey = (String) map.get("fileKey");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(fileId)){
                extraRecord.state=300006;
            }else{
                // Drops the cache entry under the record's previous fileId before that id is
                // overwritten.
                FileCache.getInstance().remove(extraRecord.fileId);
                extraRecord.fileKey=fileKey;
                extraRecord.fileNonce=fileNonce;
                extraRecord.fileId=fileId;
                extraRecord.fullSize=Long.valueOf(size);
                extraRecord.first=false;
                extraRecord.state=300002;
                extraRecord.fileHash=hashCode;
            }
            DatabaseManager.getFileExtraStore().saveAndNotify(extraRecord);
        }
        return fileId;
    }

    /**
     * Same registration as uploadExtraRecord for a FileEntity, always with type "cloud"; success
     * stores key, nonce, id, size and hash, saves the entity and returns the fileId. A missing
     * file or fileId returns null and leaves the entity unsaved.
     */
    public String  uploadFileEntity(FileEntity fileEntity){

        String fileId=null;
        String uploadedId=null;

        String filePath = fileEntity.filePath;
        File file=new File(filePath);
        String hashCode=null;
        if (file.exists()){
            String name=file.getName();
            String size=String.valueOf(file.length());
            try {
                hashCode = Encoder.HEX.encode(OSSToolKit.calFileMd5sum(file.getAbsolutePath()));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            RoomEntity userConfig =DatabaseManager.getRoomStore().getRoom(this.userId);

            KeyPair keyPair = new KeyPair(Base64.decode(userConfig.privateKey, Base64.DEFAULT));
            String fileKey=null;
            String fileNonce=null;
            try {
                Map map = cryptoManager.getRoomFileInfo(this.userId,"cloud", name, size, hashCode, keyPair,userConfig.roomType);
                fileId = (String) map.get("fileId");
                fileNonce = (String) map.get("fileNonce");
                fileKey = (String) map.get("fileKey");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(fileId)){
                fileEntity.fileKey=fileKey;
                fileEntity.nonce=fileNonce;
                fileEntity.fileId=fileId;
                fileEntity.fileSize=Long.valueOf(size);
                fileEntity.first=false;
                fileEntity.hash = hashCode;
                fileEntity.save();
                uploadedId=fileId;
            }

        }
        return uploadedId;
    }


    /**
     * Sets service-wide SDK defaults, then fetches the bucket into this instance. The token
     * generator gets this manager and the given id; FileTransferTask passes a record's fileId
     * here.
     */
    public  void  initOss(final String userId){

        OSSLog.enableLog(true);
        ossService= OSSServiceProvider.getService();
        cryptoBox =  new Hash();


        Context context= AppState.getInstance().getContext();
        ossService.setApplicationContext(context);
        ossService.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");
        ossService.setGlobalDefaultTokenGenerator(new RoomTokenGenerator(this,userId));
        long epochTime=System.currentTimeMillis()/1000;
        ossService.setCustomStandardTimeWithEpochSec(epochTime);
        ossService.setGlobalDefaultACL(AccessControlList.PRIVATE);
        // 15-second connect and socket timeouts (15*1000 ms), with at most 50 connections.
        ClientConfiguration conf=new ClientConfiguration();
        conf.setConnectTimeout(15*1000);
        conf.setSocketTimeout(15*1000);
        conf.setMaxConnections(50);

        ossService.setClientConfiguration(conf);

        bucket = ossService.getOssBucket("mixun-files");
        bucket.setBucketHostId("oss-cn-beijing.aliyuncs.com");
        bucket.setBucketACL(AccessControlList.PRIVATE);

    }

    /**
     * Uses url directly as the object key, with no prefix, and reports the result through
     * callback.
     */
    public void deleteInBackground2(String url,DeleteCallback callback){
        String fileUri=url;
        OSSFile ossFile = new OSSFile(bucket,fileUri);
        ossFile.deleteInBackground(callback);
    }


    /**
     * Synchronous delete that returns 1 on success; after an OSSException it returns 3 if
     * deleteStatus is null or empty, otherwise 2.
     */
    public int deleteOssFile(String url) {
        int deleteResult = 1;
        String fileUri=url;
        OSSFile ossFile = new OSSFile(bucket,fileUri);
        try {
            ossFile.delete();
        } catch (OSSException e) {
            e.printStackTrace();
            if (TextUtils.isEmpty(deleteStatus)){
                deleteResult=3;
            }else{
                deleteResult=2;
            }
        }
        return deleteResult;
    }
}
