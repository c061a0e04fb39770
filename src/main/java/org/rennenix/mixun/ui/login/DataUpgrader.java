/*
 * Brings stored chat data up to the data level recorded in the account store; only level 0 has a
 * step, and that step rebuilds image attachments. upgradeIfNeeded reads the level and, at 0,
 * upgradeToVersion1 runs processFile on each extra record of type 100004 and then sets the level
 * to 1. processFile picks the conversation id for a record whose thumbnail file still exists.
 * processImageMessage first unwraps the file key with the room's key pair for group records. It
 * then either decrypts the thumbnail, and sometimes the full image, into today's image dir and
 * saves the record, or deletes the record and its message.
 */
package org.rennenix.mixun.ui.login;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import org.abstractj.kalium.encoders.Encoder;
import org.abstractj.kalium.keys.KeyPair;
import org.rennenix.mixun.api.ApiClient;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.transfer.FileCipher;
import org.rennenix.mixun.util.FileUtils;

/**
 * 数据更新流程,按照客户端的数据级别逐级升级
 *
 * 目前只考虑了图片的部分
 */
public class DataUpgrader {
	
	protected final static String LOG_TAG = DataUpgrader.class.getSimpleName();
	
	/** 处理图片消息
	 * 根据状态重建缩略图和原图文件,或删除该消息
	 *  */
	private static void processImageMessage(String id,ExtraRecord bean, File thumbImage) {
		byte[] fileKey = null;
        // extraId is overwritten with the conversation id chosen by processFile, and for group
        // records the room lookup below uses it.
        bean.extraId = id;

        if (bean.isGroup()) {
            // 群聊的，查询房间密钥
            RoomEntity roomBean = DatabaseManager.getRoomStore().getRoom(bean.extraId);
            if (roomBean == null) {
                Log.w(LOG_TAG, "roomBean is null...");
                return;
            }
            String pri = roomBean.privateKey;
            // The room's private key is stored as Base64 and decoded into a key pair, and both
            // halves of that pair feed the curve decryption below.
            final KeyPair key = new KeyPair(Base64.decode(pri, Base64.DEFAULT));
            byte[] fileNonce = null;

            // 解码密钥
            try {
            	ApiClient crypto = AppController.getServiceManager();
                // The nonce is the raw bytes of the stored string, while the file key is
                // Base64-decoded before it is unwrapped.
                fileNonce = bean.fileNonce.getBytes();
                fileKey = Base64.decode(bean.fileKey, Base64.DEFAULT);

				fileKey = crypto.getCrypto().decryptWithCurveKeys(fileNonce, key.getPublicKey().toBytes(), key.getPrivateKey().toBytes(), fileKey);
            } catch (RuntimeException e) {
                fileKey = null;
                Log.e(LOG_TAG, "room, decrypt file key failed...");
            } catch (Exception e) {
				fileKey = null;
				e.printStackTrace();
			}

            // If unwrapping failed on either exception path, the method returns before touching
            // any file, so the stored record is unchanged.
            if (fileKey == null) return;

            // The nonce and unwrapped key replace the stored values as hex strings in memory; they
            // are persisted only if bean.save() runs below.
            bean.fileNonce = Encoder.HEX.encode(fileNonce);
            bean.fileKey = Encoder.HEX.encode(fileKey);
        }

        boolean outMsg;
        // The first ten listed state codes set outMsg; the other listed codes and any unknown code
        // clear it.
        switch (bean.state) {
            case 300001:
            case 300002:
            case 300003:
            case 300004:
            case 300005:
            case 300006:
            case 300013:
            case 300050:
            case 300051:
            case 300052:
            	outMsg = true;
            	break;
            case 300007:
            case 300008:
            case 300009:
            case 300010:
            case 300011:
            case 300012:
            case 300014:
            case 300015:
            case 300016:
            default:
                outMsg = false;
                break;
        	
        }

        try {
            // Records with outMsg cleared, plus state 300005, are rebuilt; the other outMsg states
            // have their message and record deleted.
            if (!outMsg || bean.state == 300005) {

                // 解密生成新的缩略图文件
                bean.encryptFilePath = Preferences.createTodayImageDir();
                // 缩略图文件
                bean.thumbHash = FileCipher.decryptAndSave(new FileInputStream(thumbImage),
                        bean.fileNonce, bean.fileKey, bean.encryptFilePath, true);
                // Reset so the check below sees it empty unless a full image is decrypted.
                bean.fileHash = "";

                // 删除旧的缩略图文件
                Log.d(LOG_TAG, "delete the thumb image...");
                // The old thumbnail is removed only after its decrypted copy has been written.
                thumbImage.delete();

                // Only states 300005 and 300011 try to decrypt the full image at filePath. Any
                // other rebuilt record moves to state 300015 and keeps only its thumbnail, while
                // those two states keep their state even when the file is missing.
                if (bean.state == 300005 ||
                		bean.state == 300011) {
                    File file = new File(bean.filePath);
                    if (file.exists() && file.isFile()) {
                        // 原始图片文件
                        bean.fileHash = FileCipher.decryptAndSave(new FileInputStream(file),
                                bean.fileNonce, bean.fileKey, bean.encryptFilePath, false);
                    }
                } else
                	bean.state = 300015;

                // A value with exactly two '|' parts keeps the first, so "h1|h2" becomes "h1",
                // while three parts stay whole. An empty hash gets "temp@" plus the current millis
                // instead.
                if (!TextUtils.isEmpty(bean.fileHash)) {
                    String[] parts = bean.fileHash.split("\\|");
                    if (parts.length == 2) bean.fileHash = parts[0];
                } else {
                    // 如果没有原图文件
                    bean.fileHash = "temp@" + System.currentTimeMillis();
                }
                bean.save();
            } else {
                Log.w(LOG_TAG, "delete upload failed image message...");
                if (bean.isGroup()) {
                    // Group messages are found by fileId and removed through the room message
                    // store; one-to-one messages are deleted by fileId directly.
                    MessageEntity roomMsg = DatabaseManager.getRoomMessageStore().findByExtra(bean.fileId);
                    if (roomMsg != null)
                        DatabaseManager.getRoomMessageStore().removeEntity(roomMsg, false);
                } else
                    DatabaseManager.getMessageStore().deleteByExtra(bean.fileId);

                bean.delete();
            }
        } catch (FileNotFoundException e) {
            // When a file can't be opened, the record is neither saved nor deleted.
            e.printStackTrace();
        }
        
	}
	/**
	 * Handles only records whose thumbnail file exists. The id passed on is the record's extraId
	 * when set, else the peerId of a one-to-one message with this fileId, else the roomId of a
	 * room message with it; if none match, nothing happens.
	 */
	public static void processFile(ExtraRecord record){
        // 从旧版本图片重建数据库
        final String indexPath = FileUtils.indexImagePath(record.filePath);
        final File thumbImage = new File(indexPath);
        if (thumbImage.exists() && thumbImage.isFile()) {

            if (!TextUtils.isEmpty(record.extraId)) {
                processImageMessage(record.extraId,record, thumbImage);
            } else {
                // 点对点聊天
                ChatMessage chatMsg = DatabaseManager.getMessageStore().findByExtra(record.fileId);

                if (chatMsg != null) {
                    // 离线消息
                    processImageMessage(chatMsg.peerId,record, thumbImage);
                
                } else {
                    // 群聊天
                    MessageEntity msg = DatabaseManager.getRoomMessageStore().findByExtra(record.fileId);
                    if (msg != null) {
                        processImageMessage(msg.roomId,record, thumbImage);
                    }
                }
            }
        }
	}


	//升级到版本1
	private void upgradeToVersion1() {
		Log.d(LOG_TAG,"execute handleUpgradeTo1...");
        long startTime = System.currentTimeMillis();
        // 从旧版本图片重建数据库
        List<ExtraRecord> list = DatabaseManager.getFileExtraStore().listByType(100004);
        for (ExtraRecord bean : list) {
        	processFile(bean);
        }
        long endTime = System.currentTimeMillis();
        Log.d(LOG_TAG, "total size: " + list.size());
        // Elapsed milliseconds are shown as seconds with two decimals; for example, 1234 ms prints
        // "1.23s".
        Log.d(LOG_TAG, "total time: " + String.format("%.2f", (endTime - startTime) / 1000.0) + "s");

        // The level is raised once the loop ends, whatever happened to each record.
        DatabaseManager.getAccountStore().setDataLevel(1);
	}



	/**
	 * Called by LoginWorker.login after the profile database is loaded; any level other than 0
	 * leaves the data untouched.
	 */
	public void upgradeIfNeeded() {
		int currentLevel=DatabaseManager.getAccountStore().getDataLevel();
		Log.d(LOG_TAG, "the current data level = "+currentLevel);
        switch (currentLevel){
        	case 0:
        		upgradeToVersion1();
        		currentLevel=currentLevel+1;
        		break;
        }
        
	}

}
