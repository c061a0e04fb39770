/*
 * Sends one-to-one and room messages, media and cloud files, and cancels, retries or resends them.
 * Most methods build or update a database record, then post a job to JobDispatcher for the network
 * work; sendTextWithAck is the blocking sender that TextSendTask calls for each piece of text.
 * Upload jobs hand their TaskHandler, through small listener callbacks, into the shared
 * taskHandlers map keyed by fileId. The cancel paths look the handler up there to stop a running
 * transfer before they delete the encrypted temp file and the record. The two notify methods build
 * an intent to the matching chat screen and decide whether Notifier shows it.
 */
package org.rennenix.mixun.transfer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.alibaba.sdk.android.oss.storage.TaskHandler;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.abstractj.kalium.keys.KeyPair;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.audio.VoiceRecorder;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.task.dispatch.JobDispatcher;
import org.rennenix.mixun.task.dispatch.ResultListener;
import org.rennenix.mixun.ui.room.RoomChatActivity;
import org.rennenix.mixun.ui.session.SessionChatActivity;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.Notifier;

public class MessageSender {
    protected final static String TAG = MessageSender.class.getSimpleName();
    /**
     * Shared by this class and the package's listener callbacks, this map goes from a fileId
     * string to the TaskHandler of its running transfer. The synchronized wrapper makes each
     * single get, put and remove call thread-safe across dispatcher jobs and the threads started
     * here. A fileId with no entry yields null from getTaskHandler.
     */
    static final Map taskHandlers = Collections.synchronizedMap(new HashMap());

    /**
     * Stores the outgoing text first with status 200000, so it is in the store before the send. It
     * then sends synchronously and rewrites the status from the returned pair's first element. For
     * "ok" and "offline" the stored time is replaced by the pair's second element. Any status
     * string not listed keeps 200000, and the final save writes the row in every case.
     */
    static void sendTextWithAck(String address, String msg) {
        ChatMessage chat = new ChatMessage();
        {
            chat.time = String.valueOf(AppState.now());
            chat.peerId = address;
            chat.direction = "out";
            chat.msg = msg;
            chat.unread = false;
            chat.msgType = 100000;
            chat.status = 200000;
            DatabaseManager.getMessageStore().saveAndNotify(chat);
        }
        Pair result = AppController.getServiceManager().sendTextMessage(address, msg);
        String status = (String) result.first;
        switch (status) {
            case "deny":
                chat.status = 200006;

                // The local friend flag is cleared only when it is currently set and the service
                // also says the peer is no longer a friend. A contact already marked as not a
                // friend is therefore not saved again.
                Contact contact = DatabaseManager.getContactStore().getByPeerId(address);
                if ((contact != null) && (contact.isFriend)) {
                    if (!AppController.getServiceManager().isFriend(address)) {
                        contact.isFriend = false;
                        DatabaseManager.getContactStore().saveAndNotify(contact);
                    }
                }

                // A separate centred notice is added to the conversation. It carries no status and
                // is saved on its own, before the denied message's final save.
                ChatMessage remindChat = new ChatMessage();
                remindChat.time = String.valueOf(AppState.now());
                remindChat.direction = "center";
                remindChat.peerId = address;
                remindChat.msg = getString(R.string.session_chat_friend_delete_msg);
                remindChat.unread = false;
                remindChat.msgType = 100000;
                DatabaseManager.getMessageStore().saveAndNotify(remindChat);
                break;
            case "ok":
                chat.status = 200003;
                chat.time = (String) result.second;
                break;
            case "offline":
                chat.status = 200002;
                chat.time = (String) result.second;
                break;
            case "failed":
                chat.status = 200001;
                break;
            default:
                break;
        }
        DatabaseManager.getMessageStore().saveAndNotify(chat);
    }

    /**
     * Room counterpart of sendTextWithAck. It saves the message with status 200000, posts it with
     * the room's key pair, then saves again with the outcome. A result of "failed" sets 200001.
     * Any other string is taken as the message time and sets 200003.
     */
    static void sendEncryptedMessage(String address, RoomEntity room, String msg) {
        MessageEntity chat = new MessageEntity();
        {
            chat.roomId = address;
            // For rooms of type 300000 the sender is the local user. Other rooms store "-1" as the
            // sender and carry the room's maskId instead.
            if (room.roomType == 300000) {
                chat.peerId = DatabaseManager.getUserId();
            } else {
                chat.peerId = "-1";
                chat.maskId = Integer.valueOf(room.maskId);
            }
            chat.msg = msg;
            chat.msgType = 100000;
            chat.msgTime = String.valueOf(AppState.now());
            chat.direction = "out";
            chat.status = 200000;
            chat.unread = false;
            DatabaseManager.getRoomMessageStore().saveAndNotify(chat);
        }

        // room.privateKey is held Base64-encoded and is decoded only after the first save. If the
        // key string cannot be decoded, the exception leaves the stored message at status 200000.
        KeyPair secretKey = new KeyPair
                (Base64.decode(room.privateKey, Base64.DEFAULT));
        String result = AppController.getServiceManager().postRoomMessage(room.roomId, msg, room.roomType, secretKey);
        if ("failed".equals(result)) {
            chat.status = 200001;
        } else {
            chat.status = 200003;
            chat.msgTime = result;
        }
        DatabaseManager.getRoomMessageStore().saveAndNotify(chat);
    }

    /**
     * Posts a new AttachmentUploadTask for the attachment, and a null attachment is ignored.
     * AttachmentUploadCallback registers the task's handler so the cancel paths can stop it later.
     */
    public static void continueAttachmentUpload(FileRecord attachment) {
        Logger.debug(TAG, "goOn,current thread" + Thread.currentThread().getId());
        if (attachment != null) {
            AttachmentUploadTask task = new AttachmentUploadTask(attachment);
            task.setListener(new AttachmentUploadCallback(attachment));
            JobDispatcher.getInstance().post(task);
        }
    }

    /**
     * Starts an asynchronous delete of the remote object "2015/<fileId>" in the bucket set up for
     * this fileId. FileDeleteCallback receives the outcome.
     */
    public static void uploadAttachment(Context context, FileRecord attachment) {
        String ossPath = "2015" + "/" + attachment.fileId;
        FileDeleteCallback callback = new FileDeleteCallback(attachment);
        CloudStorage cloud = new CloudStorage(false);
        cloud.initFileBucket(attachment.fileId);
        cloud.deleteObjectAsync(ossPath, callback);
    }

    /**
     * Synchronous variant: it deletes the remote object, then branches on the integer result. On 1
     * the deletion is reported to the server, and local cleanup runs only if the server confirms;
     * otherwise false is returned. On 2 the local cleanup runs without a server call and true is
     * returned. On 3 and any other value nothing is cleaned and false is returned.
     */
    public static boolean tryCancelAttachment(Context context, FileRecord attachment) {
        boolean canceled = true;
        String ossPath = "2015" + "/" + attachment.fileId;
        CloudStorage cloud = new CloudStorage(false);
        cloud.initFileBucket(attachment.fileId);
        int result = cloud.deleteObject(ossPath);
        switch (result) {
            case 1:
                canceled = AppController.getServiceManager().reportDeleteResult(attachment.fileId, "true");
                if (canceled) {
                    // Cleanup stops any registered transfer for this fileId and deletes the
                    // encrypted temp file if it exists. It then removes the record with a change
                    // notification.
                    TaskHandler handler = getTaskHandler(attachment.fileId);
                    if (handler != null) {
                        handler.cancel();
                    }
                    File tempFile = new File(attachment.encryptFilePath);
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    DatabaseManager.getCloudFileStore().removeAndNotify(attachment);
                }
                break;
            case 2:
                TaskHandler handler = getTaskHandler(attachment.fileId);
                if (handler != null) {
                    handler.cancel();
                }
                File tempFile = new File(attachment.encryptFilePath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                DatabaseManager.getCloudFileStore().removeAndNotify(attachment);
                break;
            case 3:
                canceled = false;
                break;
            default:
                canceled = false;
                break;
        }
        return canceled;
    }

    /**
     * The old handler entry is removed before posting, so getTaskHandler returns null for this
     * fileId until AttachmentCancelCallback registers the handler that the new
     * AttachmentDownloadTask reports.
     */
    public static void cancelAttachmentUpload(FileRecord attachment) {
        if (attachment != null) {
            MessageSender.taskHandlers.remove(attachment.fileId);
            AttachmentDownloadTask task = new AttachmentDownloadTask(attachment);
            task.setListener(new AttachmentCancelCallback(attachment));
            JobDispatcher.getInstance().post(task);
        }
    }

    /**
     * first is set and persisted before the task is posted. The stale handler entry is dropped,
     * and AttachmentRetryCallback registers the new task's handler when it arrives.
     */
    public static void retryAttachment(FileRecord attachment) {
        if (attachment != null) {
            attachment.first = true;
            attachment.save();
            MessageSender.taskHandlers.remove(attachment.fileId);
            AttachmentUploadTask task = new AttachmentUploadTask(attachment);
            task.setListener(new AttachmentRetryCallback(attachment));
            JobDispatcher.getInstance().post(task);
        }
    }


    /**
     * Returns an empty string when the app state has no context. In that case the deny branch of
     * sendTextWithAck stores a notice with empty text instead of failing.
     */
    protected static String getString(int messageId) {
        Context context = AppState.getInstance().getContext();
        if (context != null) {
            return context.getString(messageId);
        }
        return "";
    }

    /**
     * Only queues the text; TextSendTask does the splitting and the blocking sends on the
     * dispatcher.
     */
    public static void submitTextMessage(String address, String msg) {
        JobDispatcher.getInstance().post(new TextSendTask(msg, address));
    }

    /**
     * createMediaMessage returns null when filePath does not exist, and then nothing is saved or
     * posted. encrypt is stored as deleteSource. Among the one-to-one media senders, this is the
     * only one that attaches a listener (PostHandlerCallback).
     */
    public static void sendVoiceMessage(String address, int msgType, String filePath, boolean
            encrypt) {
        ExtraRecord voice = createMediaMessage(address, null, msgType, filePath);
        if (voice != null) {
            voice.deleteSource = encrypt;
            voice.save();
            ChatMediaUploadTask task = new ChatMediaUploadTask(null, voice);
            task.setListener(new PostHandlerCallback(voice));
            JobDispatcher.getInstance().post(task);
        }
    }

    public static void sendAudioMessage(String address, VoiceRecorder recorder) {
        // Content becomes "<encodedSessionId>|<duration>" and is set before save(), so it is
        // persisted with the record before the upload job is posted.
        ExtraRecord message = createMediaMessage(address, null, 100002, recorder.getFilePath());
        if (message != null) {
            message.content = recorder.getEncodedSessionId() + "|" + recorder.getDuration();
            message.save();
            ChatMediaUploadTask task = new ChatMediaUploadTask(null, message);
            JobDispatcher.getInstance().post(task);
        }
    }

    /**
     * A missing path returns at once. createMediaMessage checks the same path again and would also
     * return null.
     */
    public static void sendImageMessage(String address, String path) {
        File file = new File(path);
        if (file.exists()) {
            ExtraRecord message = createMediaMessage(address, null, 100004, path);
            if (message != null) {
                message.save();
                ChatMediaUploadTask task = new ChatMediaUploadTask(null, message);
                JobDispatcher.getInstance().post(task);
            }
        }
    }

    /**
     * Creates a room cloud file record with status 300002 and posts its FileUploadTask, with
     * ThumbHandlerCallback as listener. fileId and comeTime each come from their own
     * System.currentTimeMillis call, so they can differ. encry is stored in the deleted field.
     */
    public static void sendFileMessage(File file, String address, boolean encry) {
        FileEntity attachment = new FileEntity();
        {
            attachment.fileName = file.getName();
            attachment.filePath = file.getPath();
            attachment.peerId = DatabaseManager.getUserId();
            attachment.fileType = "file";
            attachment.status = 300002;
            attachment.fileId = String.valueOf(System.currentTimeMillis());
            attachment.roomId = address;
            attachment.deleted = encry;
            attachment.fileSize = file.length();
            attachment.comeTime = String.valueOf(System.currentTimeMillis());
            DatabaseManager.getRoomCloudFileStore().saveAndNotify(attachment);
        }

        FileUploadTask task = new FileUploadTask(attachment);
        task.setListener(new ThumbHandlerCallback(attachment));
        JobDispatcher.getInstance().post(task);
    }

    /**
     * Room-file counterpart of cancelAttachmentUpload. It clears the handler entry, then posts a
     * RoomFileDownloadTask whose result goes to ImageHandlerCallback.
     */
    public static void cancelImageUpload(FileEntity image) {
        if (image != null) {
            MessageSender.taskHandlers.remove(image.fileId);
            RoomFileDownloadTask task = new RoomFileDownloadTask(image);
            task.setListener(new ImageHandlerCallback(image));
            JobDispatcher.getInstance().post(task);
        }
    }

    /**
     * Posts a fresh FileUploadTask for the room file, and a null image is ignored.
     * ImageContinueCallback receives the task's result.
     */
    public static void continueImageUpload(FileEntity image) {
        Logger.debug(TAG, "goOn,current thread" + Thread.currentThread().getId());
        if (image != null) {
            FileUploadTask task = new FileUploadTask(image);
            task.setListener(new ImageContinueCallback(image));
            JobDispatcher.getInstance().post(task);
        }
    }

    /**
     * Same sequence as retryAttachment, for room files: set first, persist it, drop the old
     * handler, then post a fresh FileUploadTask. ImageRetryCallback registers the new handler.
     */
    public static void abortImageUpload(FileEntity image) {
        if (image != null) {
            image.first = true;

            image.save();
            MessageSender.taskHandlers.remove(image.fileId);
            FileUploadTask task = new FileUploadTask(image);
            task.setListener(new ImageRetryCallback(image));
            JobDispatcher.getInstance().post(task);

        }
    }

    /**
     * Asynchronously deletes "2015/<fileId>" through an OssFileManager bound to the file's room.
     * ThumbDeleteCallback receives the result.
     */
    public static void uploadImageInfo(FileEntity image) {
        String ossPath = "2015" + "/" + image.fileId;
        ThumbDeleteCallback callback = new ThumbDeleteCallback(image);
        OssFileManager cloud = new OssFileManager(false, image.roomId);
        cloud.initOss(image.fileId);
        cloud.deleteInBackground2(ossPath, callback);
    }

    /**
     * Runs CancelThumbTask on a new plain thread rather than through JobDispatcher.
     * startAttachmentThread does the same with CancelUploadTask.
     */
    public static void startImageThread(FileEntity image) {
        CancelThumbTask task = new CancelThumbTask(image);
        Thread thread = new Thread(task);
        thread.start();
    }

    public static void startAttachmentThread(FileRecord attachment) {
        CancelUploadTask task = new CancelUploadTask(attachment);
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * Room counterpart of tryCancelAttachment, with the same result branches. For result 1 the
     * server call also gets the room id and the value getRoomType returns for that room. Cleanup
     * removes the record from the room cloud file store.
     */
    public static boolean cancelAndDeleteImage(FileEntity image) {
        boolean canceled = true;
        String ossPath = "2015" + "/" + image.fileId;
        OssFileManager cloud = new OssFileManager(false, image.roomId);
        cloud.initOss(image.fileId);
        int result = cloud.deleteOssFile(ossPath);
        switch (result) {
            case 1:
                int fileCount = DatabaseManager.getRoomStore().getRoomType(image.roomId);
                canceled = AppController.getServiceManager().deleteRoomFileResult(image.roomId, image
                        .fileId, "true", fileCount);
                if (canceled) {
                    TaskHandler handler = getTaskHandler(image.fileId);
                    if (handler != null) {
                        handler.cancel();
                    }
                    File tempFile = new File(image.encryptFilePath);
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    DatabaseManager.getRoomCloudFileStore().removeAndNotify(image);
                }
                break;
            case 2:
                TaskHandler handler = getTaskHandler(image.fileId);
                if (handler != null) {
                    handler.cancel();
                }
                File tempFile = new File(image.encryptFilePath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                DatabaseManager.getRoomCloudFileStore().removeAndNotify(image);
                break;
            case 3:
                canceled = false;
                break;
            default:
                canceled = false;
                break;
        }
        return canceled;
    }

    /**
     * Reports "false" for the upload and logs the server's answer. The local cleanup runs and true
     * is returned whatever that answer is. Unlike tryCancelAttachment, no remote object is deleted
     * here.
     */
    public static boolean cancelAndDeleteAttachment(FileRecord attachment) {
        boolean canceled = AppController.getServiceManager().reportUploadResult(attachment.fileId, "false");
        Logger.debug(TAG, "cancel the upload mission" + attachment.fileName + " and result is" + canceled);
        TaskHandler handler = getTaskHandler(attachment.fileId);
        if (handler != null) {
            handler.cancel();
        }
        File tempFile = new File(attachment.encryptFilePath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        DatabaseManager.getCloudFileStore().removeAndNotify(attachment);
        return true;
    }

    /**
     * Same steps as cancelAndDeleteAttachment, for a room file. It also always returns true and
     * removes the record from the room cloud file store.
     */
    public static boolean cancelImageMission(FileEntity image) {
        boolean canceled = AppController.getServiceManager().reportUploadResult(image.fileId, "false");
        Logger.debug(TAG, "cancel the upload mission" + image.fileName + " and result is" + canceled);
        TaskHandler handler = getTaskHandler(image.fileId);
        if (handler != null) {
            handler.cancel();
        }
        File tempFile = new File(image.encryptFilePath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        DatabaseManager.getRoomCloudFileStore().removeAndNotify(image);
        return true;
    }

    /**
     * Builds an unsaved ExtraRecord for a local media file, or returns null when the file does not
     * exist. A null or empty room_id makes a one-to-one record, with peerId and extraId both set
     * to address. Otherwise extraId is the room and peerId is the local user. msgType 100002,
     * 100004 and 100001 map to voice, image and file, and any other value leaves fileType unset.
     */
    private static ExtraRecord createMediaMessage(String address, String room_id, int msgType, String filePath) {
        ExtraRecord temp = null;
        File file = new File(filePath);
        if (file.exists()) {
            temp = new ExtraRecord();
            // The temporary id is the current millisecond clock value after a "temp:" prefix; for
            // example, a clock value of 1234 gives "temp:1234".
            temp.fileId = "temp:" + String.valueOf(System.currentTimeMillis());
            temp.fileName = file.getName();
            temp.filePath = filePath;
            temp.first = true;
            if (TextUtils.isEmpty(room_id)) {
                temp.peerId = address;
                temp.extraId = address;
            } else {
                temp.extraId = room_id;
                temp.peerId = DatabaseManager.getUserId();
            }
            switch (msgType) {
                case 100002:
                    temp.fileType = "voice";
                    break;
                case 100004:
                    temp.fileType = "image";
                    break;
                case 100001:
                    temp.fileType = "file";
                    break;
            }
        }
        return temp;
    }

    /**
     * Forwards an existing media record to a peer. It copies the file, hash, key and nonce fields
     * into a new record with progress reset (completeSize 0, state 300002, first true) and
     * deleteSource false. Its temporary id uses "temp@" instead of createMediaMessage's "temp:"
     * prefix, and the upload job is built with its third argument true.
     */
    public static void forwardMessage(String address, ExtraRecord message) {
        ExtraRecord voice = new ExtraRecord();
        {
            voice.extraId = address;

            voice.peerId = address;

            voice.fileId = "temp" + "@" + String.valueOf(System.currentTimeMillis());

            voice.fileName = message.fileName;
            voice.filePath = message.filePath;
            voice.fileType = message.fileType;
            voice.fileHash = message.fileHash;
            voice.thumbHash = message.thumbHash;
            voice.encryptFilePath = message.encryptFilePath;
            voice.fileKey = message.fileKey;
            voice.fileNonce = message.fileNonce;
            voice.unread = false;
            voice.first = true;
            voice.deleteSource = false;
            voice.fullSize = message.fullSize;
            voice.completeSize = 0;
            voice.state = 300002;
            voice.save();
        }
        ChatMediaUploadTask task = new ChatMediaUploadTask(null, voice, true);
        JobDispatcher.getInstance().post(task);
    }

    /**
     * Room counterparts of sendImageMessage, sendAudioMessage and sendVoiceMessage.
     * createMediaMessage gets a null address and the room id, so peerId is the local user, and
     * RoomMediaUploadTask does the upload.
     */
    public static void sendRoomImage(String roomid, String path) {
        File file = new File(path);
        if (file.exists()) {
            ExtraRecord message = createMediaMessage(null, roomid, 100004, path);
            if (message != null) {
                message.save();
                RoomMediaUploadTask task = new RoomMediaUploadTask(null, message);
                JobDispatcher.getInstance().post(task);
            }
        }
    }

    public static void sendIncomingAudioMessage(String roomid, VoiceRecorder recorder) {
        ExtraRecord message = createMediaMessage(null, roomid, 100002, recorder.getFilePath());
        if (message != null) {
            message.content = recorder.getEncodedSessionId() + "|" + recorder.getDuration();
            message.save();
            RoomMediaUploadTask task = new RoomMediaUploadTask(null, message);
            JobDispatcher.getInstance().post(task);
        }
    }


    /**
     * The only room media sender that attaches a listener, MessageHandlerCallback; encrypt is
     * stored as deleteSource before the save.
     */
    public static void sendIncomingVoiceMessage(String roomid, int msgType, String filePath,
                                                boolean
                                                        encrypt) {
        ExtraRecord voice = createMediaMessage(null, roomid, msgType, filePath);
        if (voice != null) {
            voice.deleteSource = encrypt;
            voice.save();
            RoomMediaUploadTask task = new RoomMediaUploadTask(null, voice);
            task.setListener(new MessageHandlerCallback(voice));
            JobDispatcher.getInstance().post(task);
        }
    }


    /**
     * Resends a failed one-to-one message by type. For text, the old row is removed and the text
     * is queued again, so sendTextWithAck stores it as a new row with a fresh time. For images,
     * the stored ExtraRecord is uploaded again with the original message passed in. For file and
     * voice, state 300050 posts PostAndSendTask, 300051 posts PostTask, and any other state does
     * nothing. Other types and missing records are ignored.
     */
    public static void resendMessage(org.rennenix.mixun.data.model.ChatMessage message) {
        switch (message.msgType) {
            case 100000: {
                Logger.info(MessageSender. TAG, "resend text message");
                String address = message.peerId;
                String msg = message.msg;
                DatabaseManager.getMessageStore().removeAndNotify(message);
                MessageSender.submitTextMessage(address, msg);
                break;
            }
            case 100004: {
                Logger.info(MessageSender. TAG, "resend image message");
                ExtraRecord temp = DatabaseManager.getFileExtraStore().findByFileId(message.extraId);
                if (temp != null) {
                    ChatMediaUploadTask task = new ChatMediaUploadTask(message, temp);
                    JobDispatcher.getInstance().post(task);
                }
                break;
            }
            case 100001:
            case 100002: {
                Logger.info(MessageSender. TAG, "resend voice/file message");
                ExtraRecord temp = DatabaseManager.getFileExtraStore().findByFileId(message.extraId);
                if (temp != null) {

                    switch (temp.state) {
                        case 300050:
                            JobDispatcher.getInstance().post(new PostAndSendTask(temp));
                            break;
                        case 300051:
                            PostTask task = new PostTask(temp);
                            JobDispatcher.getInstance().post(task);
                            break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Room version of resendMessage. Text goes through sendPendingMessage, which sends nothing if
     * the room is not in the store; the old row has already been removed by then. For file and
     * voice only state 300051 is handled: the upload is reported as "true" and, on success, the
     * state moves to 300005. The record is saved with a notification either way.
     */
    public static void resendMessageRecord(MessageEntity message) {
        switch (message.msgType) {
            case 100000: {
                Logger.info(MessageSender. TAG, "resend text message");
                String address = message.roomId;
                String msg = message.msg;
                DatabaseManager.getRoomMessageStore().removeAndNotify(message);
                MessageSender.sendPendingMessage(address, msg);
                break;
            }
            case 100004: {
                Logger.info(MessageSender. TAG, "resend image message");
                ExtraRecord temp = DatabaseManager.getFileExtraStore().findByFileId(message.extra);
                if (temp != null) {
                    RoomMediaUploadTask task = new RoomMediaUploadTask(message, temp);
                    JobDispatcher.getInstance().post(task);
                }
                break;
            }
            case 100001:
            case 100002: {
                Logger.info(MessageSender. TAG, "resend voice/file message");
                ExtraRecord temp = DatabaseManager.getFileExtraStore().findByFileId(message.extra);
                if (temp != null) {
                    if (temp.state == 300051) {
                        boolean ret = AppController.getServiceManager().reportUploadResult(temp.fileId,
                                "true");
                        if (ret) {
                            temp.state = 300005;
                        }
                        DatabaseManager.getFileExtraStore().saveAndNotify(temp);
                    }
                }
                break;
            }
        }
    }

    /**
     * Retries a one-to-one media message from its ExtraRecord. Images always get a forced
     * DownloadTask. Other types act only in state 300012, which posts a non-forced DownloadTask
     * via sendMessage, or in state 300015, which posts ConfirmPostTask.
     */
    public static void retryMessage(ChatMessage message) {
        ExtraRecord temp = DatabaseManager.getFileExtraStore().findByFileId(message.extraId);
        if (temp != null) {
            if (!"image".equals(temp.fileType)) {
                switch (temp.state) {
                    case 300012:
                        MessageSender.sendMessage(temp);
                        break;
                    case 300015:
                        ConfirmPostTask task = new ConfirmPostTask(temp);
                        JobDispatcher.getInstance().post(task);
                        break;
                    default:
                        break;
                }
            } else {
                sendMessageWithCallback(temp, true, null);
            }
        }
    }

    /**
     * Room version of retryMessage. Images get a forced FileTransferTask for the room. Other types
     * act only in state 300012, with a non-forced one.
     */
    public static void retryMessageRecord(MessageEntity message) {
        ExtraRecord temp = DatabaseManager.getFileExtraStore().findByFileId(message.extra);
        if (temp != null) {
            if (!"image".equals(temp.fileType)) {
                switch (temp.state) {
                    case 300012:
                        MessageSender.enqueueMessageTask(message.roomId, temp);
                        break;
                    default:
                        break;
                }
            } else {
                sendMessageToPeer(message.roomId, temp, true, null);
            }
        }
    }

    /**
     * listener is optional, and null leaves the job without one. sendMessageWithCallback follows
     * the same rule for DownloadTask.
     */
    public static void sendMessageToPeer(String address, ExtraRecord message, boolean force, ResultListener listener) {
        FileTransferTask task = new FileTransferTask(address, message, force);
        if (listener != null) {
            task.setListener(listener);
        }
        JobDispatcher.getInstance().post(task);
    }

    public static void sendMessageWithCallback(ExtraRecord message, boolean force, ResultListener listener) {
        DownloadTask task = new DownloadTask(message, force);
        if (listener != null) {
            task.setListener(listener);
        }
        JobDispatcher.getInstance().post(task);
    }

    public static void sendMessage(ExtraRecord message) {
        DownloadTask task = new DownloadTask(message, false);
        JobDispatcher.getInstance().post(task);
    }

    /**
     * The room is looked up first because SendMessageTask is built with its RoomEntity. An unknown
     * room id sends nothing and leaves no record.
     */
    public static void sendPendingMessage(String address, String msg) {
        RoomEntity room = DatabaseManager.getRoomStore().getRoom(address);
        if (room != null) {
            SendMessageTask task = new SendMessageTask(msg, address, room);
            JobDispatcher.getInstance().post(task);
        }
    }


    public static void enqueueMessageTask(String address, ExtraRecord message) {
        FileTransferTask task = new FileTransferTask(address, message, false);
        JobDispatcher.getInstance().post(task);
    }


    /**
     * Creates a personal cloud file record with status 300002, storing encry as pendingSync, then
     * saves it with a notification. It posts the AttachmentUploadTask, whose result goes to
     * FileHandlerCallback.
     */
    public static void sendFileAttachment(File file, boolean encry) {
        FileRecord attachment = new FileRecord();
        {
            attachment.fileName = file.getName();
            attachment.filePath = file.getPath();
            attachment.peerId = DatabaseManager.getUserId();
            attachment.fileType = "file";
            attachment.status = 300002;
            attachment.fileId = String.valueOf(System.currentTimeMillis());
            attachment.pendingSync = encry;
            attachment.fileSize = file.length();
            attachment.comeTime = String.valueOf(System.currentTimeMillis());
            DatabaseManager.getCloudFileStore().saveAndNotify(attachment);
        }

        AttachmentUploadTask task = new AttachmentUploadTask(attachment);
        task.setListener(new FileHandlerCallback(attachment));
        JobDispatcher.getInstance().post(task);
    }

    /**
     * Room variant of forwardMessage. The copy's peerId is the local user, extraId is the room
     * given as address, and RoomMediaUploadTask uploads it.
     */
    public static void forwardMessageCopy(String address, ExtraRecord message) {
        ExtraRecord voice = new ExtraRecord();
        {
            voice.extraId = address;

            voice.peerId = DatabaseManager.getUserId();

            voice.fileId = "temp" + "@" + String.valueOf(System.currentTimeMillis());

            voice.fileName = message.fileName;
            voice.filePath = message.filePath;
            voice.fileType = message.fileType;
            voice.fileHash = message.fileHash;
            voice.thumbHash = message.thumbHash;

            voice.encryptFilePath = message.encryptFilePath;
            voice.fileKey = message.fileKey;
            voice.fileNonce = message.fileNonce;
            voice.unread = false;
            voice.first = true;
            voice.deleteSource = false;
            voice.fullSize = message.fullSize;
            voice.completeSize = 0;
            voice.state = 300002;
            voice.save();
        }
        RoomMediaUploadTask task = new RoomMediaUploadTask(null, voice, true);
        JobDispatcher.getInstance().post(task);
    }

    /**
     * Builds an intent that opens SessionChatActivity for the peer. closeNotice is true when the
     * last user action was at most 5000 ms ago: 3000 ms ago gives true, 6000 ms gives false.
     * Nothing is shown when message tips are off, or when a sync is pending and that peer's chat
     * is the current one.
     */
    public static void notifyNewMessage(String address) {
        Context context = AppState.getInstance().getContext();
        Intent notificationIntent = new Intent();
        {
            notificationIntent.setClass(context, SessionChatActivity.class);
            notificationIntent.putExtra("peerid", address);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                    .FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        long now = System.currentTimeMillis();
        long diff = now - AppController.lastActionTime;
        boolean closeNotice = false;
        if (diff <= 5000L) {
            closeNotice = true;
        }
        if (!DatabaseManager.getProfile().isMsgTipStatus()) {
            return;
        }
        if (AppController.isSyncPending()) {
            if (SessionChatActivity.currentPeerId.equals(address)) {
                return;
            }
        }
        Notifier.show("密讯消息", "您有新的消息", address, notificationIntent, closeNotice);
    }

    /**
     * Accessors for taskHandlers for code outside the listener callbacks. Registering a fileId
     * that already has an entry replaces the old handler.
     */
    public static void removeTaskHandler(String fileId) {
        MessageSender.taskHandlers.remove(fileId);
    }

    public static void registerTaskHandler(String fileId, TaskHandler handler) {
        MessageSender.taskHandlers.put(fileId, handler);
    }

    /**
     * Room notification, opening RoomChatActivity for the room. It is skipped when the room has no
     * unread messages, or when the token is valid and that room is the current one. Otherwise it
     * is shown with an empty body and the same 5000 ms closeNotice rule as notifyNewMessage.
     */
    public static void notifyRoomMessage(String address) {
        Context context = AppState.getInstance().getContext();
        Intent notificationIntent = new Intent();
        {
            notificationIntent.setClass(context, RoomChatActivity.class);
            notificationIntent.putExtra("roomid", address);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                    .FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        long now = System.currentTimeMillis();
        long diff = now - AppController.lastActionTime;
        boolean closeNotice = false;
        if (diff <= 5000L) {
            closeNotice = true;
        }

        int unread = DatabaseManager.getRoomMessageStore().countUnreadByRoom(address);
        if (unread == 0) {
            return;
        }

        if (AppController.isTokenValid()) {
            if (address.equals(RoomChatActivity.currentRoomId)) {
                return;
            }
        }
        Notifier.show("密讯群消息", "", address, notificationIntent, closeNotice);
    }

    /**
     * Returns null for a fileId with no entry. The stored value is cast, so the map must only hold
     * TaskHandler values.
     */
    public static TaskHandler getTaskHandler(String fileId) {
        return (TaskHandler) MessageSender.taskHandlers.get(fileId);
    }
}
