/*
 * Processes room key requests and responses for two room types. A request from another user is
 * answered by sending the stored room key pair through the service manager. A response is used
 * only when the room is not yet stored. It is decrypted with the sender's key, the room key pair
 * is uploaded with the user's decrypted password, and the room info is fetched. The subject is
 * decrypted with the new pair, and a RoomEntity is saved whose Base64 keys the other room handlers
 * later decode.
 */
package org.rennenix.mixun.message2;

import android.util.Base64;

import org.abstractj.kalium.encoders.Encoder;
import org.abstractj.kalium.keys.KeyPair;
import org.rennenix.mixun.api.ApiClient;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomKeyHandler extends RoomMessageBase {

	protected static String TAG = RoomKeyHandler.class.getSimpleName();

	@Override
	public JSONObject transform(JSONObject jsonObject) {
		return jsonObject;
	}

	@Override
	public boolean handle(JSONObject jsonObject) {

		if (jsonObject == null)
			return false;
		try {

			String type = jsonObject.getString("type");

			if ("RoomRequestKey".equals(type)
					|| "MaskroomRequestKey".equals(type)) {
				handleKeyRequest(jsonObject);
			} else if ("RoomResponseKey".equals(type)
					|| "MaskroomResponseKey".equals(type)) {
				handleKeyResponse(jsonObject);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return true;
	}

	/**
	 * On a first RuntimeException the sender's key is fetched again, stored with putPeerKey, and
	 * decryption is retried once. A second failure yields null, which the caller treats as a
	 * failed response.
	 */
	private byte[] decryptMessage(String peerId, String nonce, String key,
			String msg) {
		ApiClient client = AppController.getServiceManager();
		byte[] raw = null;
		try {
			raw = client.decryptFromPeer(peerId, nonce.getBytes(), key, msg);
		} catch (RuntimeException e) {
			e.printStackTrace();

			Logger.warn(TAG,
					"decryptFile message failed, maybe getting the other's keys failed...");

			client.putPeerKey(peerId, client.fetchPeerKey(peerId));

			try {
			raw = client.decryptFromPeer(peerId, nonce.getBytes(), key, msg);
			} catch (RuntimeException e1) {
				e1.printStackTrace();
				
			}

		}
		return raw;
	}

	private void handleKeyRequest(JSONObject jsonObject) {
		try {
			@SuppressWarnings("null")
			String peer = jsonObject.getString("peerid");
			// Requests from the current user are ignored, and a room that is not stored gets no
			// reply.
			if (!DatabaseManager.getUserId().equals(peer)) {

				String roomId = jsonObject.getString("roomid");
				RoomEntity room = DatabaseManager.getRoomStore().getRoom(roomId);

				if (room != null) {
					KeyPair keyPair = new KeyPair(Base64
							.decode(room.privateKey, Base64.DEFAULT));
					AppController.getServiceManager().sendKeyResponse(
							room.roomType, roomId, peer, keyPair);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized on this handler, so two responses processed by the same instance cannot both
	 * pass the room-exists check before one of them saves.
	 */
	private synchronized void handleKeyResponse(JSONObject jsonObject) {

		try {

			String roomId = jsonObject.getString("roomid");
			RoomEntity room = DatabaseManager.getRoomStore().getRoom(roomId);
			if (room != null) {
				Logger.e(TAG, "room exist in local storage");
				return;
			}

			String peer = jsonObject.getString("from");
			String nonce = jsonObject.getString("msg.nonce");
			String key = jsonObject.getString("msg.key");
			String msg = jsonObject.getString("msg");
			byte[] raw = decryptMessage(peer, nonce, key, msg);
			if (raw == null) {
				Logger.e(TAG, "decryptFile msg failed...");
				return;
			}

			String text = new String(raw);
			JSONObject object = new JSONObject(text);
			int roomType = object.getInt("roomtype");

			String k = object.getString("private");
			String secret = Preferences.getInstance().getDecryptedPassword();
			KeyPair keyPair = null;
			// Hex decoding is tried first; if it throws a RuntimeException, the same string is
			// decoded as Base64 instead.
			try {
				keyPair = new KeyPair(
						Encoder.HEX.decode(k));
			} catch (RuntimeException e) {
				Logger.d(TAG, "keypair encoding is base64.");
				keyPair = new KeyPair(
						Base64.decode(k, Base64.DEFAULT));
			}
			ApiClient client = AppController.getServiceManager();
			boolean result = client.uploadRoomKeys(roomId, roomType, secret, keyPair);
			Logger.d(TAG, "upload room keys result >>> " + result);
			
			// When the upload fails nothing is stored. Room types other than 300000 and 300001 are
			// uploaded but never saved locally.
			if (result) {
				if (roomType == 300000) {
					JSONObject roomInfo = AppController.getServiceManager()
							.getRoomInfo(roomId);
					if (roomInfo != null) {
						String nonce_ = roomInfo.getString("subject.nonce");
						String key_ = roomInfo.getString("subject.key");
						String cipher_ = roomInfo.getString("room.subject");

						byte[] raw_ = AppController.getServiceManager()
								.getCrypto().decryptRoomMsg(nonce_.getBytes(),
								keyPair.getPublicKey().toBytes(), keyPair.getPrivateKey().toBytes(), key_, cipher_);
						String subject = new String(raw_);

						String nonce__ = roomInfo.getString("room.nonce");

						String updateTime = roomInfo
								.getString("room.createtime");

						String ownerId = roomInfo.getString("room.owner");
						room = new RoomEntity();
						room.roomId = roomId;
						room.ownerId = ownerId;
						room.roomName = subject;
						room.pinyin = "";
						room.updateTime = updateTime;
						room.roomType = roomType;
						room.advance = false;
						room.maskId = "-1";
						room.nonce = nonce__;

						// Keys are stored as Base64, the form that NoticeHandler and
						// QuestionHandler decode before decrypting room messages.
						room.privateKey = Base64.encodeToString(keyPair.getPrivateKey().toBytes(),
								Base64.DEFAULT);
						room.publicKey = Base64.encodeToString(keyPair.getPublicKey().toBytes(),
								Base64.DEFAULT);
						room.allowChange = false;
						room.tipStatus = 1;
						room.unreadCount = 0;

						DatabaseManager.getRoomStore().saveAndNotify(room);

					}
				} else if (roomType == 300001) {

					JSONObject object_ = AppController.getServiceManager()
							.getMaskroomInfo(roomId);
					if (object_ != null) {

						String nonce_ = object_.getString("subject.nonce");
						String key_ = object_.getString("subject.key");
						String cipher_ = object_.getString("room.subject");

						byte[] raw_ = AppController.getServiceManager()
								.getCrypto().decryptRoomMsg(nonce_.getBytes(),
								keyPair.getPublicKey().toBytes(), keyPair.getPrivateKey().toBytes(), key_, cipher_);
						String subject = new String(raw_);

						String nonce__ = object_.getString("room.nonce");

						String updateTime = object_.getString("room.createtime");
						String ownerId = object_.getString("room.owner");
						String maskId = object_.getString("room.maskid");
						String level = object_.getString("room.level");

						String allowchange = object_.getString("room.allowchange");

						// advance is true only for level "advanced", and allowChange only for the
						// exact string "true"; every other value gives false.
						boolean advance = "advanced".equals(level) ? true
								: false;
						boolean allowChange = allowchange.equals("true") ? true
								: (allowchange.equals("false") ? false : false);

						room = new RoomEntity();
						room.roomId = roomId;
						room.ownerId = ownerId;
						room.roomName = subject;
						room.pinyin = "";
						room.updateTime = updateTime;
						room.roomType = roomType;
						room.advance = advance;
						room.maskId = maskId;
						room.nonce = nonce__;

						room.privateKey = Base64.encodeToString(keyPair.getPrivateKey().toBytes(),
								Base64.DEFAULT);
						room.publicKey = Base64.encodeToString(keyPair.getPublicKey().toBytes(),
								Base64.DEFAULT);
						room.allowChange = allowChange;
						room.tipStatus = 1;
						room.unreadCount = 0;

						DatabaseManager.getRoomStore().saveAndNotify(room);

					}
				}

			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

}
