/*
 * Uploads a chat file, voice clip or image for a room to OSS in the background. compute looks up
 * the room by accountId, decodes its private key, then dispatches on content.fileType. Files and
 * voice go through uploadFile, which creates the outgoing MessageEntity if none was passed in,
 * encrypts the local file and starts one OSS upload. Images go through uploadImage or
 * uploadRoomImage. uploadImage first builds keys, hashes and encrypted copies with prepareImage,
 * or re-checks them; both image paths then make sure a server fileId exists and hand off to
 * resumeUpload, which uploads two image files in sequence and blocks on uploadSignal after
 * starting each one. Progress lives in content.state and is saved to the file-extra store at each
 * step, so a task built again with the same record resumes at the matching switch case.
 */
package org.rennenix.mixun.transfer;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.sdk.android.oss.storage.TaskHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Semaphore;

import org.abstractj.kalium.crypto.Hash;
import org.abstractj.kalium.crypto.Random;
import org.abstractj.kalium.encoders.Encoder;
import org.abstractj.kalium.keys.KeyPair;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.crypto.MessageCrypto;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapCache;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.task.dispatch.ListenableJob;
import org.rennenix.mixun.util.BitmapUtils;
import org.rennenix.mixun.util.Logger;

public class RoomMediaUploadTask extends ListenableJob {
    protected static final String TAG = RoomMediaUploadTask.class.getSimpleName();

    /**
     * Loaded by compute from the room store. Every upload path reads room.roomType, so the upload
     * methods must not run before compute has set this.
     */
    RoomEntity room;
    /**
     * 聊天界面发送图片或文件时，保存的聊天记录。
     */
    private MessageEntity message = null;
    /**
     * The upload record shared by all steps. Keys, hashes, paths, fileId and state are written
     * here and saved through the file-extra store, so it carries progress from one run to the
     * next.
     */
    ExtraRecord content;
    /**
     * Decoded from room.privateKey in compute and passed to every getRoomFileId request.
     */
    private KeyPair roomKey;
    /**
     * Handle of the OSS upload most recently started by resumeUpload. The second image upload
     * overwrites the handle from the first.
     */
    private TaskHandler taskHandler;
    /**
     * For images, chooses uploadRoomImage over uploadImage. File and voice uploads ignore it.
     */
    private boolean roomMode;


    public RoomMediaUploadTask(MessageEntity message, ExtraRecord content) {
        this(message, content, false);
    }

    /**
     * When a message is given, its roomId overwrites content.extraId, so accountId follows the
     * message's room. With no message, accountId comes from the record, and the null message makes
     * the upload methods create and save a new one.
     */
    public RoomMediaUploadTask(MessageEntity message, ExtraRecord content, boolean roomMode) {
        this.message = message;
        this.content = content;
        if (this.message != null)
            content.extraId = message.roomId;
        this.accountId = content.extraId;
        this.roomMode = roomMode;
    }


    /**
     * Room id used for the room lookup, each message's roomId, every OssFileManager and every
     * server call in this task.
     */
    String accountId;
    /**
     * 发送文件消息。
     */
    void sendFileMessage(
            ExtraRecord extra) {
        // Copies the record's name, size, id, hash, key, nonce and both paths into a FileEntity.
        // The entity belongs to this room and the current user and is saved with status 300005 and
        // the current time.
        FileEntity fileMessage = new FileEntity();
        fileMessage.comeTime = String.valueOf(AppState.now());
        fileMessage.fileName = extra.fileName;
        fileMessage.fileSize = extra.fullSize;
        fileMessage.fileType = "file";
        fileMessage.fileId = extra.fileId;
        fileMessage.roomId = accountId;
        fileMessage.hash = extra.fileHash;
        fileMessage.fileKey = extra.fileKey;
        fileMessage.nonce = extra.fileNonce;
        fileMessage.peerId = DatabaseManager.getUserId();
        fileMessage.filePath = extra.filePath;
        fileMessage.encryptFilePath = extra.encryptFilePath;
        fileMessage.status = 300005;
        DatabaseManager.getRoomCloudFileStore().saveAndNotify(fileMessage);
    }

    /**
     * Returns whatever uploadOssFile returns, or null in three cases: the encrypted file is
     * missing, the fileId is invalid, or the upload call throws. Each of those failures saves the
     * record with state 300006 and the message with status 200001.
     */
    private Object uploadFile() {
        Object object = null;
        if (message == null) {    //第一次上传，创建Message
            message = new MessageEntity();
            message.direction = "out";
            message.msgTime = String.valueOf(AppState.now());
            message.peerId = content.peerId;
            message.unread = false;
            message.roomId = accountId;
            message.msg = content.fileName;
            // Only rooms of type 300001 take the room's maskId, parsed from its string form; all
            // other rooms get -1.
            if (room.roomType == 300001)
                message.maskId = Integer.valueOf(room.maskId);
            else
                message.maskId = -1;

            // A fileType other than file, voice or image leaves msgType at its default.
            if ("file".equals(content.fileType))
                message.msgType = 100001;
            else if ("voice".equals(content.fileType))
                message.msgType = 100002;
            else if ("image".equals(content.fileType))
                message.msgType = 100004;
        }

        OssFileManager ossMgr = new OssFileManager(false, accountId);

        File f = null;
        // On a first run, message.extra is read from content.fileId only after uploadExtraRecord
        // has run, so the message stores whatever fileId holds after that call.
        if (content.first) {
            ossMgr.uploadExtraRecord(content);
            message.extra = content.fileId;
            DatabaseManager.getRoomMessageStore().saveAndNotify(message);

            // Encryption needs all three of fileId, fileKey and fileNonce. If any of them is
            // empty, f stays null and the failure branch below runs.
            if (TextUtils.isEmpty(content.fileId) || TextUtils.isEmpty(content.fileKey) || TextUtils.isEmpty(content.fileNonce))
                f = null;
            else {
                f = OssFileManager.encryptFile(accountId, content.filePath, content.fileKey, content.fileNonce);
                if (f != null) {
                    content.encryptFilePath = f.getPath();
                }
                Logger.debug(TAG, "uploadFile encode");
            }
        } else {
            // A retry reuses the encrypted file from the earlier run and re-encrypts only if that
            // file is gone from disk.
            f = new File(content.encryptFilePath);
            if (!f.exists())
                f = OssFileManager.encryptFile(accountId, content.filePath, content.fileKey, content.fileNonce);
        }

        if (f == null) {
            content.state = 300006;
            DatabaseManager.getFileExtraStore().saveAndNotify(content);
            message.status = 200001;
            DatabaseManager.getRoomMessageStore().saveAndNotify(message);
        } else {
            // Even with an encrypted file in hand, no upload starts until the fileId passes
            // FileCipher.isPersistentName.
            if (!FileCipher.isPersistentName(content.fileId)) {
                Logger.warn(TAG, "fileId is null...");
                content.state = 300006;
                DatabaseManager.getFileExtraStore().saveAndNotify(content);
                message.status = 200001;
                DatabaseManager.getRoomMessageStore().saveAndNotify(message);
            } else {
                ossMgr.initOss(content.fileId);
                RoomMediaUploadCallback callback = new RoomMediaUploadCallback(this);
                try {
                    // The callback is given this task. The object returned here becomes the result
                    // of compute.
                    object = ossMgr.uploadOssFile(content.fileId, content.encryptFilePath, callback);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    content.state = 300006;
                    DatabaseManager.getFileExtraStore().saveAndNotify(content);
                    message.status = 200001;
                    DatabaseManager.getRoomMessageStore().saveAndNotify(message);
                }
            }
        }
        return object;
    }

    /**
     * Voice clips take exactly the file path; they differ only in the msgType 100002 set in
     * uploadFile.
     */
    private Object uploadVoice() {
        return uploadFile();
    }

    /**
     * Starts with zero permits, and this class never releases it. Each acquire in resumeUpload
     * therefore blocks the worker thread until some other code calls release; each upload callback
     * is given this task.
     */
    volatile Semaphore uploadSignal = new Semaphore(0);

    /**
     * A null message means a first upload, and prepareImage builds everything. Otherwise the local
     * files are verified again, and on a mismatch the old message and record are dropped. Returns
     * null, or Boolean false when no fileId can be obtained; compute ignores the value either way.
     */
    private Object uploadImage() {
        Boolean b = null;
        boolean chk = true;
        if (message == null) {//第一次上传，生成图片Hash等参数。
            Logger.verbose(TAG, "new upload image process");
            chk = prepareImage();
        } else {
            Logger.verbose(TAG, "re-upload image process");
            // 判断文件是否已经被删除。
            File thumbFile = new File(content.getThumbPath());
            File dirFile = new File(content.getFileDirPath());
            // The file at getThumbPath is checked against fileHash and the one at getFileDirPath
            // against thumbHash. resumeUpload uploads them in that same order.
            chk = FileCipher.verifyChecksums(
                    thumbFile,
                    content.fileHash,
                    dirFile,
                    content.thumbHash);
            if (!chk) {
                // 清除本地数据库记录，删除重传的文件。
                MessageEntity m = new MessageEntity();
                m.direction = "center";
                m.msg = "图片文件可能已被删除或修改，请重新上传！";
                m.msgTime = String.valueOf(AppState.now());
                m.unread = false;
                m.msgType = 100009;
                m.peerId = "-1";
                m.status = 200005;
                m.roomId = accountId;
                m.maskId = -1;
                DatabaseManager.getRoomMessageStore().saveAndNotify(m);

                if (message != null) {
                    DatabaseManager.getRoomMessageStore().removeAndNotify(message);
                }
                content.delete();
            }
        }
        if (chk) {
            // prepareImage returns true only after it has stored a persistent fileId, so this
            // request runs only on a re-upload whose earlier fileId request failed.
            if (!FileCipher.isPersistentName(content.fileId)) {
                // The server gets both hashes joined by a bar; for example, fileHash ab12 and
                // thumbHash cd34 give ab12|cd34.
                String hash = content.fileHash + "|" + content.thumbHash;
                String result = null;
                try {
                    result = AppController.getServiceManager().getRoomFileId(accountId,
                            room.roomType, roomKey,
                            content.fileNonce, content.fileKey,
                            "image",
                            content.fileHash,
                            String.valueOf(content.fullSize), hash);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed or thrown request leaves result null. The task then ends here with
                // state 300006, before anything is uploaded.
                if (!FileCipher.isPersistentName(result)) {
                    content.state = 300006;
                    DatabaseManager.getFileExtraStore().saveAndNotify(content);
                    Logger.warn(TAG, "get fileId failed...");
                    return false;
                } else {
                    // first is cleared in the same save that stores the new fileId, and
                    // message.extra is set to the same id.
                    content.fileId = result;
                    content.first = false;
                    DatabaseManager.getFileExtraStore().saveAndNotify(content);
                    message.extra = result;
                    DatabaseManager.getRoomMessageStore().saveAndNotify(message);
                }
            }
            resumeUpload();	//开始上传真实图片
        }
        return b;
    }

    /**
     * Unlike uploadImage, this neither prepares nor verifies local files, so the record must
     * already carry both hashes, the key, the nonce and the size. It saves a new message if none
     * was given, makes sure a server fileId exists, then calls resumeUpload.
     */
    private Object uploadRoomImage() {
        Boolean b = null;


        if (message == null) {
            Logger.info(TAG, "create a room message bean");
            message = new MessageEntity();
            message.direction = "out";
            message.msgTime = String.valueOf(AppState.now());
            message.msg = "";
            message.peerId = content.peerId;
            message.unread = false;
            message.extra = content.fileId;
            message.roomId = accountId;
            // Here a room of another type leaves maskId at its default, not -1.
            if (room.roomType == 300001)
                message.maskId = Integer.valueOf(room.maskId);
            message.msgType = 100004;
            DatabaseManager.getRoomMessageStore().saveAndNotify(message);
        }

        if (!FileCipher.isPersistentName(content.fileId)) {
            String hash = content.fileHash + "|" + content.thumbHash;
            String result = null;
            try {
                result = AppController.getServiceManager().getRoomFileId(accountId, room.roomType, roomKey,
                        content.fileNonce, content.fileKey, "image", content.fileHash,
                        String.valueOf(content.fullSize), hash);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Same failure handling as uploadImage: state 300006, the message is left unchanged,
            // and false is returned.
            if (!FileCipher.isPersistentName(result)) {
                content.state = 300006;
                DatabaseManager.getFileExtraStore().saveAndNotify(content);
                Logger.warn(TAG, "get fileId failed...");
                return false;
            } else {
                content.fileId = result;
                content.first = false;
                DatabaseManager.getFileExtraStore().saveAndNotify(content);
                message.extra = result;
                DatabaseManager.getRoomMessageStore().saveAndNotify(message);

            }
        }
        resumeUpload();	//开始上传真实图片


        return b;
    }


    /**
     * Resumes according to content.state. States 300002 and 300006 start with the file at
     * getThumbPath, state 300050 starts with the file at getFileDirPath, and any other state does
     * nothing. For example, a record saved at 300050 by an earlier run skips the first upload and
     * sends only the second.
     */
    private void resumeUpload() {
        switch (content.state) {
            case 300002:		//预览图和真实图片都需要上传
            case 300006:			//真实图片上传报错
                OssFileManager ossMgr = new OssFileManager(false, accountId);
                ossMgr.initOss(content.fileId);
                ImageUploadCallback callback = new ImageUploadCallback(this);
                try {
                    Logger.debug(TAG, "real path = " + content.getThumbPath());
                    // The handler is registered under fileId with MessageSender before the thread
                    // blocks on uploadSignal.
                    taskHandler = ossMgr.uploadOssFile(content.fileId, content.getThumbPath(), callback);
                    Logger.error(TAG, "upload real image, thread acquire, waiting upload result...");
                    MessageSender.registerTaskHandler(content.fileId, taskHandler);
                    uploadSignal.acquire();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    // Either exception, including an interrupted wait, marks the record 300006.
                    content.state = 300006;
                    DatabaseManager.getFileExtraStore().saveAndNotify(content);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    content.state = 300006;
                    DatabaseManager.getFileExtraStore().saveAndNotify(content);
                }
                // content.state is read again after the wait, so any value written while this
                // thread was blocked decides whether the method stops here or goes on.
                if (content.state == 300006) {
                    MessageSender.removeTaskHandler(content.fileId);
                    break;
                } else {
                    AppController.getServiceManager().reportRoomFileUploadResult(accountId,
                            content.fileId,
                            "true",
                            content.content,
                            room.roomType);
                    // State 300050 is saved with content.save, not saveAndNotify, before the
                    // second upload starts.
                    content.state = 300050;
                    content.save();
                    //不管confirm成功与失败，都去上传缩略图
                }
            // There is no break above, so after a successful first upload control falls through
            // into this case and both files go up in one call.
            case 300050://发现真实图片上传完毕，开始上传缩略图
                Logger.debug(TAG, "start to upload thumb image...");
                // ossMgr was declared in the first case, but the switch body is one scope, so a
                // direct jump to 300050 assigns it here before use. This manager is built with
                // true where the first one used false.
                ossMgr = new OssFileManager(true, accountId);
                ossMgr.initOss(content.fileId);
                ThumbUploadCallback thumbcallback = new ThumbUploadCallback(this);
                try {
                    taskHandler = ossMgr.uploadOssFile(content.fileId, content.getFileDirPath(), thumbcallback);
                    MessageSender.registerTaskHandler(content.fileId, taskHandler);

                    // Errors here are only printed. The state stays 300050, so a later run repeats
                    // just this upload.
                    uploadSignal.acquire();
                    MessageSender.removeTaskHandler(content.fileId);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
            default:
        }
    }


    /**
     * Returns true only when the bitmap loads, both files are written and the server returns a
     * persistent fileId; content then holds the new fileId, key, nonce, hashes and size. State
     * goes to 300001 before the files are written, to 300002 after, and to 300006 if the fileId
     * request fails.
     */
    private boolean prepareImage() {
        boolean b = true;
        Bitmap bMap = FileCipher.loadBitmap(content.filePath);

        // A missing or unreadable image posts a notice, removes any existing message and deletes
        // the record.
        if (bMap == null) {
            b = false;
            // 发送错误提示。
            MessageEntity m = new MessageEntity();
            m.direction = "center";
            m.msg = "生成缩略图失败，请检查图片文件是否存在";
            m.msgTime = String.valueOf(AppState.now());
            m.unread = false;
            m.extra = accountId;
            m.msgType = 100009;
            m.peerId = "-1";
            m.status = 200005;
            m.roomId = accountId;
            m.maskId = -1;
            DatabaseManager.getRoomMessageStore().saveAndNotify(m);
            // 更新数据库。
            if (message != null)
                DatabaseManager.getRoomMessageStore().removeAndNotify(message);
            content.delete();

        } else {
            // The bitmap is cached under the source path for now. It moves to the getFileDirPath
            // key once the files are written.
            BitmapCache.getInstance().put(content.filePath, bMap);
            if (message == null) {
                Logger.info(TAG, "create a room message bean");
                message = new MessageEntity();
                message.direction = "out";
                message.msgTime = String.valueOf(AppState.now());
                message.msg = "";
                message.peerId = content.peerId;
                message.unread = false;
                message.extra = content.fileId;
                message.roomId = accountId;
                if (room.roomType == 300001)
                    message.maskId = Integer.valueOf(room.maskId);
                message.msgType = 100004;
                DatabaseManager.getRoomMessageStore().saveAndNotify(message);
            }

            content.state = 300001;
            DatabaseManager.getFileExtraStore().saveAndNotify(content);

            String orig = content.filePath;
            // Each image gets a fresh key: SHA-256 of random bytes gives 32 bytes, which
            // Encoder.HEX turns into 64 characters. The nonce is hex-encoded the same way.
            byte[] nonce = MessageCrypto.nextNonce();
            byte[] key = new Hash().sha256(new Random().randomBytes());
            String keyBase64 = Encoder.HEX.encode(key);
            String nonceBase64 = Encoder.HEX.encode(nonce);

            FileInputStream fis;
            String fullHash, thumbHash;
            // 转存缩略图。
            content.encryptFilePath = Preferences.createTodayImageDir();
            try {
                File f = new File(orig);
                fis = new FileInputStream(f);
                // Both writes use the same key and nonce. The false flag goes with the original
                // file's stream and true with the bitmap bytes, and each returned string is kept
                // as that file's hash.
                fullHash = FileCipher.decryptAndSave(fis,
                        nonceBase64, keyBase64, content.encryptFilePath, false);
                // The second file is built from the decoded bitmap at quality 100, not copied from
                // the source file.
                byte[] bytes = BitmapUtils.bitmapToBytes(bMap, 100);
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                thumbHash = FileCipher.decryptAndSave(bis,
                        nonceBase64, keyBase64, content.encryptFilePath, true);
                // 更新原图、缩略图hash值。
                content.fileHash = fullHash;
                content.thumbHash = thumbHash;
                // 更新发送文件大小。
                File full = new File(content.getThumbPath());
                // fullSize is the length of the file written at getThumbPath, so it measures what
                // gets uploaded, not the source image.
                content.fullSize = full.length();
            } catch (Exception e) {
                // On any failure, both outputs are deleted and false is returned. Key and nonce
                // are not yet in content at this point, and the state stays 300001.
                e.printStackTrace();
                // 删除已生成的文件。
                File file = new File(content.getThumbPath());
                if (file.exists())
                    file.delete();
                File dir = new File(content.getFileDirPath());
                if (dir.exists())
                    dir.delete();
                return false;
            }

            //缩略图放入内存缓存
            BitmapCache.getInstance().put(content.getFileDirPath(), bMap);
            BitmapCache.getInstance().remove(content.filePath);
            // Key and nonce enter the record only after both files exist, and state 300002 is
            // saved with them.
            content.fileKey = keyBase64;
            content.fileNonce = nonceBase64;
            content.state = 300002;
            DatabaseManager.getFileExtraStore().saveAndNotify(content);

            String hash = fullHash + "|" + thumbHash;
            String result = null;
            try {
                result = AppController.getServiceManager().getRoomFileId(accountId,
                        room.roomType, roomKey,
                        nonceBase64, keyBase64, "image", fullHash,
                        String.valueOf(content.fullSize), hash);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!FileCipher.isPersistentName(result)) {
                b = false;
                content.state = 300006;
                DatabaseManager.getFileExtraStore().saveAndNotify(content);
                Logger.warn(TAG, "get fileId failed...");
            } else {
                message.extra = result;
                DatabaseManager.getRoomMessageStore().saveAndNotify(message);
                content.first = false;
                // fileName is replaced by the original file's hash.
                content.fileName = fullHash;
                content.fileId = result;
                DatabaseManager.getFileExtraStore().saveAndNotify(content);
            }
        }
        return b;
    }

    /**
     * Loads the room and key first because every upload path uses them, then dispatches on
     * fileType. Only file and voice uploads produce a result; image uploads and unknown types
     * return null.
     */
    @Override
    public Object compute() {
        room = DatabaseManager.getRoomStore().getRoom(accountId);
        // room.privateKey is Base64 text, decoded here into the raw bytes that KeyPair takes.
        roomKey = new KeyPair(Base64.decode(
                room.privateKey, Base64.DEFAULT));

        Object result = null;
        if ("file".equals(content.fileType))
            result = uploadFile();
        else if ("voice".equals(content.fileType))
            result = uploadVoice();
        else if ("image".equals(content.fileType)) {
            if (roomMode)
                uploadRoomImage();
            else
                uploadImage();
        }
        return result;
    }

}
