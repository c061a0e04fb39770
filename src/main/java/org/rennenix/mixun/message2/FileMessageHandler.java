/*
 * Handles an incoming encrypted chat message that announces a file, voice clip or image from a
 * peer. handle reads the outer JSON fields and decrypts the payload with decryptFile, which
 * retries once after refreshing the peer key. It then parses the inner JSON and branches on
 * file.type. Each branch creates or updates an ExtraRecord in the file extra store, stores a
 * ChatMessage whose extraId points at that record's fileId, asks the service manager to accept the
 * file and notifies listeners through MessageSender. The file branch also copies the record into
 * the cloud file store through saveCloudFileRecord.
 */
package org.rennenix.mixun.message2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import org.abstractj.kalium.encoders.Encoder;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.ApiClient;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.api.StoragePaths;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapCache;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.transfer.FileCipher;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.session.SessionChatActivity;
import org.rennenix.mixun.util.FileUtils;
import org.rennenix.mixun.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * @Description: 密讯消息文件的处理分发
 */
public class FileMessageHandler extends SessionMessageHandler {
    protected static final String tag2 = FileMessageHandler.class.getSimpleName();

    /**
     * Copies an ExtraRecord into a new FileRecord stamped with the current AppState time and saves
     * it to the cloud file store. fileType is always "file" here, and fileHash comes from the
     * caller rather than from the record.
     */
    static void saveCloudFileRecord(ExtraRecord record, String fileHash) {
        FileRecord fileRecord = new FileRecord();
        fileRecord.comeTime = String.valueOf(AppState.now());
        fileRecord.fileName = record.fileName;
        fileRecord.fileSize = record.fullSize;
        fileRecord.fileType = "file";
        fileRecord.fileId = record.fileId;
        fileRecord.fileHash = fileHash;
        fileRecord.fileKey = record.fileKey;
        fileRecord.fileNonce = record.fileNonce;
        fileRecord.peerId = record.peerId;
        fileRecord.filePath = record.filePath;
        fileRecord.encryptFilePath = record.encryptFilePath;
        fileRecord.status = record.state;
        DatabaseManager.getCloudFileStore().saveAndNotify(fileRecord);
    }

    /**
     * Accepts a name only if it has no directory part and is not "." or "..". For example "a.txt"
     * passes, while "dir/a.txt" fails because File.getName returns only "a.txt". handle relies on
     * this because the name is later appended to storage directories.
     */
    private static boolean isPlainFileName(String name) {
        return name.equals(new File(name).getName()) && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Decrypts the outer payload with the peer's key. If the first attempt throws a
     * RuntimeException, the peer key is fetched again, stored with putPeerKey and decryption is
     * retried once. Returns null when both attempts fail, which handle treats as an undecryptable
     * message.
     */
    private byte[] decryptFile(String peerId, String nonce, String key, String data) {
        byte[] fileBlock = null;
        ApiClient client = AppController.getServiceManager();
        try {
            // The nonce is passed as the bytes of its string form, in the platform default
            // charset.
            fileBlock = client.decryptFromPeer(peerId, nonce.getBytes(), key, data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Logger.e(tag2, "decryptFile message failed, maybe getting the other's keys failed...");
            client.putPeerKey(peerId, client.fetchPeerKey(peerId));
            try {
                fileBlock = client.decryptFromPeer(peerId, nonce.getBytes(), key, data);
            } catch (RuntimeException e1) {
                e1.printStackTrace();
            }
        }
        return fileBlock;
    }

    @Override
    public JSONObject transform(JSONObject jsonObject) {
        return jsonObject;
    }

    /**
     * Returns false when decryption fails, when the file name is rejected, when a new image is not
     * accepted or when a non-JSON exception occurs. A JSONException from a missing or malformed
     * field returns true. An unknown file.type matches no branch and also returns true with
     * nothing stored.
     */
    @Override
    public boolean handle(JSONObject jsonObject) {

        Logger.d(tag2, "jsonObject = " + jsonObject);
        try {
            String peerId = jsonObject.getString("from");
            // Called before decrypting, so a sender missing from the contact store triggers a
            // refresh request.
            ensurePeerExists(peerId);

            String nonce = jsonObject.getString("msg.nonce");
            String key = jsonObject.getString("msg.key");
            String data = jsonObject.getString("msg");
            String time = jsonObject.getString("time"); // message send time
            byte[] base64Block = decryptFile(peerId, nonce, key, data);

            // An undecryptable message is still recorded as an incoming chat entry with a fixed
            // notice text, but no file record is created.
            if (base64Block == null) // cannot decrypt the message
            {
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.direction = "in";
                chatMessage.msgType = 100000;
                chatMessage.time = time;
                chatMessage.peerId = peerId;
                chatMessage.msg = "消息解密失败";
                DatabaseManager.getMessageStore().saveAndNotify(chatMessage);
                return false;
            }

            String base64Message = new String(base64Block);
            JSONObject fileInfo = new JSONObject(base64Message);
            // The name and the length arrive hex-encoded inside the decrypted JSON and are decoded
            // to text here.
            String fileName = new String(Encoder.HEX.decode(fileInfo.getString("file.name")));
            if (!isPlainFileName(fileName)) {
                Logger.e(tag2, "invalid file name: " + fileName);
                return false;
            }
            String fileId = fileInfo.getString("file.uuid");
            String fileNonce = fileInfo.getString("file.nonce");
            Logger.d(tag2, "fileName = " + fileName);
            Logger.d(tag2, "fileNonce = " + fileNonce);

            String hash = fileInfo.getString("file.hash");
            // The decoded length is decimal text. Long.valueOf later throws NumberFormatException
            // if it is not, which reaches the generic catch and returns false.
            String length = new String(Encoder.HEX.decode(fileInfo.getString("file.length")));
            String fileKey = fileInfo.getString("file.key");
            String fileType = fileInfo.getString("file.type");

            // The user's stored password is handed to every acceptFile call below.
            String encryptPassword = Preferences.getInstance().getDecryptedPassword();

            // An existing ExtraRecord with this fileId marks a file already seen, and each branch
            // treats that case differently.
            ExtraRecord record = DatabaseManager.getFileExtraStore().findByFileId(fileId);
            if ("file".equals(fileType)) {
                // A cloud file record with the same fileId means the file is already in the cloud
                // file list, so acceptance is skipped further down.
                FileRecord draftRecord = DatabaseManager.getCloudFileStore().getByFileId(fileId);
                if (record == null) {
                    record = new ExtraRecord();
                    record.fileId = fileId;
                    record.fileName = fileName;
                    record.fileType = fileType;
                    record.peerId = peerId;

                    record.fileHash = hash;
                    record.unread = true;
                    record.fullSize = Long.valueOf(length);
                    record.fileKey = fileKey;
                    record.fileNonce = fileNonce;
                    record.extraId = peerId;
                } else {
                    // For a repeat delivery only a changed name is written back; all other stored
                    // fields keep their earlier values.
                    if (!record.fileName.equals(fileName)) {
                        record.fileName = fileName;
                        DatabaseManager.getFileExtraStore().saveAndNotify(record);
                    }
                }
                // The chat entry is saved before acceptance, so it exists even when acceptFile
                // fails.
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.extraId = record.fileId;
                chatMessage.peerId = peerId;
                chatMessage.direction = "in";
                chatMessage.time = time;
                chatMessage.unread = true;
                chatMessage.msgType = 100001;
                DatabaseManager.getMessageStore().saveAndNotify(chatMessage);

                if (draftRecord == null) {
                    // acceptFile receives the length as decoded text, the hash string exactly as
                    // received and the user's password.
                    boolean success = AppController.getServiceManager().acceptFile(peerId, fileId, fileName, length, hash, fileKey, fileNonce, encryptPassword);
                    if (success) {
                        Logger.d(tag2, "has already received file...");
                    }
                    // state becomes 300015 when acceptFile returns false and 300007 when it
                    // returns true.
                    if (!success) {
                        record.state = 300015;
                    } else {
                        record.state = 300007;
                    }
                    // Both paths derive from the file name: the plain path inside the cloud file
                    // directory, and the cache path that FileUtils computes from it.
                    record.filePath = StoragePaths.cloudFileDir + fileName;
                    record.encryptFilePath = FileUtils.cacheFilePath(record.filePath);
                    DatabaseManager.getFileExtraStore().saveAndNotify(record);

                    // The record is saved to the extra store first and then copied into the cloud
                    // file store, together with this message's hash.
                    saveCloudFileRecord(record, hash);
                } else {
                    if (!draftRecord.fileName.equals(fileName)) {
                        ChatMessage renameTip = new ChatMessage();
                        renameTip.direction = "in";
                        renameTip.peerId = peerId;
                        renameTip.extraId = fileId;
                        renameTip.msgType = 100008;
                        renameTip.time = time;
                        // The tip is formatted with the newly received name first and the name
                        // already in the cloud file list second.
                        String tipStr = String.format(getStringById(R.string.cloudfile_forward_same_file_but_name),
                                record.fileName,
                                draftRecord.fileName);
                        renameTip.msg = tipStr;
                        DatabaseManager.getMessageStore().saveAndNotify(renameTip);
                    }
                }
                // Listeners for this peer are notified both when the file was accepted and when it
                // was already listed.
                MessageSender.notifyNewMessage(record.peerId);
            } else if ("voice".equals(fileType)) {
                boolean success = false;
                // Only the first delivery of a voice clip is processed. A repeat with a known
                // fileId returns true at once, without a new chat entry.
                if (record == null) {
                    record = new ExtraRecord();
                    record.fileId = fileId;
                    record.fileName = fileName;
                    record.fileType = fileType;
                    record.peerId = peerId;

                    record.fileHash = hash;
                    record.unread = true;
                    record.fullSize = Long.valueOf(length);
                    record.fileKey = fileKey;
                    record.fileNonce = fileNonce;
                    success = AppController.getServiceManager().acceptFile(peerId, fileId, fileName, length, hash, fileKey, fileNonce, encryptPassword);
                    if (success) {
                        Logger.d(tag2, "has already received file...");
                    }
                } else {
                    return true;
                }

                // file.extra is optional. A missing key leaves fileExtra null, and record.content
                // then stays unset.
                String fileExtra = null;
                try {
                    fileExtra = fileInfo.getString("file.extra");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The voice clip is placed in the user's voice directory under the received name.
                String extraPath = Preferences.getUserVoiceDir() + fileName;
                record.filePath = extraPath;
                record.encryptFilePath = FileUtils.cacheFilePath(extraPath);
                if (!TextUtils.isEmpty(fileExtra)) {
                    record.content = new String(Encoder.HEX.decode(fileExtra));
                }

                ChatMessage chatMessage = new ChatMessage();
                chatMessage.direction = "in";
                chatMessage.time = time;
                chatMessage.peerId = record.peerId;
                chatMessage.msgType = 100002;
                chatMessage.extraId = record.fileId;
                DatabaseManager.getMessageStore().saveAndNotify(chatMessage);

                // On success the record is saved and then passed to MessageSender.sendMessage. On
                // failure it is only saved, with state 300015.
                if (!success) {
                    record.state = 300015;
                    DatabaseManager.getFileExtraStore().saveAndNotify(record);
                } else {
                    record.state = 300007;
                    DatabaseManager.getFileExtraStore().saveAndNotify(record);
                    MessageSender.sendMessage(record);
                }
                MessageSender.notifyNewMessage(record.peerId);
            } else if ("image".equals(fileType)) {
                Logger.i(tag2, "receive a session image message...");
                String thumpHash;
                String fullHash;
                if (record == null) {
                    // The hash field carries two hashes joined by a pipe, the full image first and
                    // the thumbnail second. For example "aa|bb" gives fullHash "aa" and thumpHash
                    // "bb". Any other part count, such as a single hash, sets both to "temp@" plus
                    // the current millis, which still counts as non-empty below.
                    String[] strs = hash.split("\\|");
                    if (strs == null) {
                        return false;
                    }
                    if (strs.length == 2) {
                        fullHash = strs[0];
                        thumpHash = strs[1];
                    } else {
                        long now = System.currentTimeMillis();
                        fullHash = "temp@" + now;
                        thumpHash = "temp@" + now;
                    }

                    record = new ExtraRecord();
                    record.fileId = fileId;
                    record.fileName = fileName;
                    record.fileType = fileType;
                    record.peerId = peerId;
                    record.extraId = peerId;

                    record.fileHash = fullHash;
                    record.thumbHash = thumpHash;
                    record.unread = true;
                    record.fullSize = Long.valueOf(length);
                    record.fileKey = fileKey;
                    record.fileNonce = fileNonce;

                    // For a new image, encryptFilePath holds the directory created for today's
                    // images. It is replaced only if a matching local record is found below.
                    record.encryptFilePath = Preferences.createTodayImageDir();
                    // A new image whose acceptance fails returns false before anything is stored,
                    // unlike in the file and voice branches.
                    if (!AppController.getServiceManager().acceptFile(peerId, fileId, fileName, length, hash, fileKey, fileNonce, encryptPassword)) {
                        return false;
                    }
                }
                // An empty full or thumbnail hash skips the local duplicate lookup and goes
                // straight to the download path. For example the hash "|bb" splits into an empty
                // fullHash and "bb".
                if (TextUtils.isEmpty(record.fileHash) || TextUtils.isEmpty(record.thumbHash)) {
                    Logger.i(tag2, "start to download thumb image...");
                    // receive a image session message
                    record.state = 300007;
                    record.first = true;

                    DatabaseManager.getFileExtraStore().saveAndNotify(record);

                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.direction = "in";
                    chatMessage.time = time;
                    chatMessage.peerId = record.peerId;
                    chatMessage.msgType = 100004;
                    chatMessage.extraId = record.fileId;
                    DatabaseManager.getMessageStore().saveAndNotify(chatMessage);

                    // The record is handed to MessageSender with the flag true and no callback,
                    // only after both the record and its chat entry are stored.
                    MessageSender.sendMessageWithCallback(record, true, null);
                    MessageSender.notifyNewMessage(record.peerId);
                } else {
                    // check if the same image already exists locally
                    ExtraRecord checkRecord = DatabaseManager.getFileExtraStore().findByHash(record.thumbHash, record.fileHash);
                    // A stored record with the same thumbnail and full hash means the image
                    // already exists locally, so its encrypted file is reused instead of
                    // downloading it again.
                    if (checkRecord != null) {
                        Logger.i(tag2, "local sdcard exists this file...");

                        // When sync is pending and this peer's chat is the current one, the local
                        // copy is decrypted, decoded into a Bitmap and cached under the existing
                        // record's path.
                        if (AppController.isSyncPending()) {
                            if (SessionChatActivity.currentPeerId.equals(peerId)) {
                                byte[] fileBlock2 = FileCipher.decryptFileToBytes(checkRecord.getFileDirPath(), checkRecord.fileNonce, checkRecord.fileKey);
                                if (fileBlock2 != null) {
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(fileBlock2, 0, fileBlock2.length);
                                    BitmapCache.getInstance().put(checkRecord.getFileDirPath(), bitmap);
                                }
                            }
                        }

                        // The reused copy is marked with state 300011 and first = false. This path
                        // returns without calling MessageSender.
                        record.encryptFilePath = checkRecord.encryptFilePath;
                        record.first = false;
                        record.state = 300011;
                        DatabaseManager.getFileExtraStore().saveAndNotify(record);

                        ChatMessage chatMessage = new ChatMessage();
                        chatMessage.direction = "in";
                        chatMessage.time = time;
                        chatMessage.peerId = record.peerId;
                        chatMessage.msgType = 100004;
                        chatMessage.extraId = record.fileId;
                        DatabaseManager.getMessageStore().saveAndNotify(chatMessage);
                        return true;
                    }

                    // No local match was found, so the same download start as the empty-hash path
                    // above is used.
                    Logger.i(tag2, "start to download thumb image...");
                    // receive a image session message
                    record.state = 300007;
                    record.first = true;

                    DatabaseManager.getFileExtraStore().saveAndNotify(record);

                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.direction = "in";
                    chatMessage.time = time;
                    chatMessage.peerId = record.peerId;
                    chatMessage.msgType = 100004;
                    chatMessage.extraId = record.fileId;
                    DatabaseManager.getMessageStore().saveAndNotify(chatMessage);

                    MessageSender.sendMessageWithCallback(record, true, null);
                    MessageSender.notifyNewMessage(record.peerId);
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
