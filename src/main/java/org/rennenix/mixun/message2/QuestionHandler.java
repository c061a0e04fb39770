/*
 * Processes question and answer events for rooms, choosing by the "type" field among eight
 * operations. Question events decrypt content and tag with the room's key pair, store a PollEntity
 * in the question store, and usually write a MessageEntity to the room message store plus a room
 * notification. Answer events check the sender, then post a Comment on MessageBus with code 26 and
 * update the parent question's answer counts. Most paths call ensureRoomLoaded before reading the
 * room, and they skip events the current user caused, identified by peer id or by the room's
 * stored mask id.
 */
package org.rennenix.mixun.message2;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.connection.MessageUtils;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Comment;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionHandler extends RoomMessageBase {

	protected static String TAG = QuestionHandler.class.getSimpleName();

	@Override
	public JSONObject transform(JSONObject jsonObject) {
		return jsonObject;
	}

	@Override
	public boolean handle(JSONObject jsonObject) {

		if (jsonObject == null)
			return false;
		Logger.d(TAG, "jsonObject = " + jsonObject);
		try {
			String sub = jsonObject.getString("type");
			if ("AddQuestion".equals(sub)) {
				// 添加问题
				Logger.d(TAG, "add question");
				addQuestion(jsonObject);
			} else if ("EditQuestion".equals(sub)) {
				// 编辑问题
				Logger.d(TAG, "update question");
				editQuestion(jsonObject);
			} else if ("DeleteQuestion".equals(sub)) {
				// 删除问题
				Logger.d(TAG, "delete question");
				deleteQuestion(jsonObject);
			} else if ("QuestionRestart".equals(sub)) {
				// 重新开始
				Logger.d(TAG, "restart question");
				restartQuestion(jsonObject);
			} else if ("QuestionClose".equals(sub)) {
				// 结束提问
				Logger.d(TAG, "close question");
				closeQuestion(jsonObject);
			} else if ("AnswerAdd".equals(sub)) {
				Logger.d(TAG, "add answer");
				addAnswer(jsonObject);
			} else if ("AnswerUpdate".equals(sub)) {
				Logger.d(TAG, "update answer");
				updateAnswer(jsonObject);
			} else if ("AnswerDelete".equals(sub)) {
				Logger.d(TAG, "delete answer");
				deleteAnswer(jsonObject);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * 添加问题
	 * 
	 * @param jsonObject
	 */
	private void addQuestion(JSONObject jsonObject) {
		try {
			String roomId = jsonObject.getString("roomid");
			if (!ensureRoomLoaded(roomId))
				return;
			String peer = jsonObject.getString("peerid");
			String uuid = jsonObject.getString("uuid");
			String time = jsonObject.getString("time");
			String nonce = jsonObject.getString("question.nonce");
			String key = jsonObject.getString("question.key");
			String content = jsonObject.getString("question.content");
			String question_tag = jsonObject.getString("question.tag");
			int maskId = StringUtils.parseIntSafe(jsonObject.getString("maskid"));

			// Events from the current user are dropped before any decryption or storage.
			if (TextUtils.equals(peer, DatabaseManager.getUserId()))
				return;

			// A positive mask id equal to the room's stored mask id is also dropped. For example,
			// maskid "5" with stored "5" returns, while a mask id of 0 or less skips this
			// comparison.
			if (maskId > 0) {
				int lastMaskId = StringUtils.parseIntSafe(DatabaseManager
						.getRoomStore().getMaskId(roomId));
				if (maskId == lastMaskId)
					return;
			}
			Logger.d(TAG, "peerid = " + peer + ", maskid = " + maskId);

			RoomEntity room = DatabaseManager.getRoomStore().getRoom(roomId);
			String content_ = decryptText(room, nonce, key, content);
			String tag_ = decryptText(room, nonce, key, question_tag);
			Logger.d(TAG, "question received");

			// An existing entry with the same uuid is overwritten in place rather than duplicated,
			// so a repeated add updates content, tag, peer, mask and time.
			PollEntity bean = DatabaseManager.getQuestionStore().getByUuid(uuid);
			if (bean == null) {
				bean = new PollEntity();
				bean.uuid = uuid;
				bean.roomId = roomId;
			}
			bean.content = content_;
			bean.maskId = maskId;
			bean.peerId = peer;
			bean.tag = tag_;
			bean.time = time;

			DatabaseManager.getQuestionStore().saveAndNotify(bean);

			// store as special chat message into database
			MessageEntity chat = new MessageEntity();
			chat.direction = "in";
			chat.msg = content_;
			chat.extra = uuid;
			chat.peerId = peer;
			chat.maskId = maskId;
			chat.roomId = roomId;
			chat.status = 200003;
			chat.msgTime = time;
			chat.msgType = 100005;
			chat.unread = true;

			DatabaseManager.getRoomMessageStore().saveAndNotify(chat);
			Intent intent = createChatIntent();
			intent.putExtra("roomid", roomId);

			notifyRoom(intent, roomId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 编辑问题
	 * 
	 * @param jsonObject
	 */

	private void editQuestion(JSONObject jsonObject) {
		try {
			String roomId = jsonObject.getString("roomid");
			if (!ensureRoomLoaded(roomId))
				return;
			
			String peer = "-1";
			String uuid = jsonObject.getString("uuid");
			String time = jsonObject.getString("time");
			String nonce = jsonObject.getString("question.nonce");
			String key = jsonObject.getString("question.key");
			String content = jsonObject.getString("question.content");
			String question_tag = jsonObject.getString("question.tag");
			String owner = "-1";

			int type = DatabaseManager.getRoomStore().getRoomType(roomId);
			if (type == 300000) {
				peer = jsonObject.getString("peerid");
				owner = jsonObject.getString("owner");

				if (TextUtils.equals(peer, DatabaseManager.getUserId())) {
					return;
				}

			}

			RoomEntity room = DatabaseManager.getRoomStore().getRoom(roomId);
			String content_ = decryptText(room, nonce, key, content);
			String tag_ = decryptText(room, nonce, key, question_tag);
			Logger.d(TAG, "question received");

			// A stored question keeps its original peer and mask id, and only tag, content and
			// time change. A new one takes the owner as peer and parses "maskid".
			PollEntity bean = DatabaseManager.getQuestionStore().getByUuid(uuid);
			if (bean == null) {
				bean = new PollEntity();
				bean.uuid = uuid;
				bean.roomId = roomId;
				bean.peerId = owner;
				bean.maskId = StringUtils.parseIntSafe(jsonObject
						.getString("maskid"));

			}
			bean.tag = tag_;
			bean.content = content_;
			bean.time = time;

			DatabaseManager.getQuestionStore().saveAndNotify(bean);

			// store as special chat message into database
			MessageEntity chat = new MessageEntity();
			chat.direction = "in";
			chat.msg = content_;
			chat.extra = uuid;
			chat.peerId = peer;
			// The chat row's maskId is -1 on every edit, whatever the event's mask id.
			chat.maskId = -1;
			chat.roomId = roomId;
			chat.status = 200003;
			chat.msgTime = time;
			chat.msgType = 100005;
			chat.unread = true;

			DatabaseManager.getRoomMessageStore().saveAndNotify(chat);

			Intent i = createChatIntent();
			i.putExtra("roomid", roomId);

			notifyRoom(i, roomId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除问题
	 * 
	 * @param jsonObject
	 */
	private void deleteQuestion(JSONObject jsonObject) {
		try {
			String uuid = jsonObject.getString("uuid");
			PollEntity bean = DatabaseManager.getQuestionStore().getByUuid(uuid);
			if (bean != null) {
				DatabaseManager.getQuestionStore().removeAndNotify(bean);
				DatabaseManager.getAnswerStore().deleteByQuestion(uuid);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重新开始
	 * 
	 * @param jsonObject
	 */
	private void restartQuestion(JSONObject jsonObject) {

		try {
			String room = jsonObject.getString("roomid");
			if (!ensureRoomLoaded(room))
				return;
			String uuid = jsonObject.getString("uuid");
			String peer = "-1";
			String ts = jsonObject.getString("time");
			String nonce = jsonObject.getString("question.nonce");

			String key = jsonObject.getString("question.key");

			int maskId = StringUtils.parseIntSafe(jsonObject.getString("maskid"));

			int type = DatabaseManager.getRoomStore().getRoomType(room);
			if (type == 300000) {
				peer = StringUtils.emptyToDefault(jsonObject.getString("peerid"));
				if (TextUtils.equals(peer, DatabaseManager.getUserId()))
					return;
			}

			if (maskId > 0){
				int lastMaskId = StringUtils.parseIntSafe(DatabaseManager
						.getRoomStore().getMaskId(room));
				if (maskId == lastMaskId){
					return;
				}
			}
				
			RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(room);
			PollEntity bean = DatabaseManager.getQuestionStore().getByUuid(uuid);
			// Content and tag are decrypted only when the question is not stored. A stored
			// question keeps its text and only gets the new time.
			if (bean == null) {
				// 如果问题不存在，直接创建，否则只更新时间
				String cipher = jsonObject.getString("question.content");
				String cTag = jsonObject.getString("question.tag");
				String clear = decryptText(roomEntity, nonce, key, cipher);
				String clearTag = decryptText(roomEntity, nonce, key, cTag);
				Logger.d(TAG, "question received");
				bean = new PollEntity();
				bean.uuid = uuid;
				bean.roomId = room;
				bean.content = clear;
				bean.peerId = peer;
				bean.maskId = maskId;
				bean.tag = clearTag;
			}
			bean.time = ts;
			DatabaseManager.getQuestionStore().saveAndNotify(bean);

			MessageEntity chat = new MessageEntity();
			chat.direction = "in";
			chat.msg = bean.content;
			chat.extra = bean.uuid;
			chat.peerId = bean.peerId;
			chat.maskId = -1;
			chat.roomId = room;
			chat.status = 200003;
			// The chat row's time is the device's current time in milliseconds, not the event's
			// "time", unlike the other question paths.
			chat.msgTime = String.valueOf(System.currentTimeMillis());
			chat.msgType = 100005;
			chat.unread = true;

			chat.serverMsgId = MessageUtils.getMsgId(jsonObject);
			DatabaseManager.getRoomMessageStore().saveAndNotify(chat);
			Intent i = createChatIntent();
			i.putExtra("roomid", room);
			notifyRoom(i, room);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 结束提问
	 * 
	 * @param jsonObject
	 */
	private void closeQuestion(JSONObject jsonObject) {
		try {
			String ts = jsonObject.getString("time");
			String uuid = jsonObject.getString("uuid");
			PollEntity bean = DatabaseManager.getQuestionStore().getByUuid(uuid);
			if (bean != null) {
				bean.finish = true;
				bean.time = ts;
				DatabaseManager.getQuestionStore().saveAndNotify(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Callers pass the event's nonce as the second argument, and its bytes go first to
	 * decryptRoomMsg, the same order RoomKeyHandler uses. Both room keys are Base64-decoded on
	 * each call, and the result bytes become a String in the platform default charset.
	 */
	private String decryptText(RoomEntity room, String cipher, String key,
			String text) {
		byte[] raw = AppController.getConnectionManager().getCrypto()
				.decryptRoomMsg(cipher.getBytes(), Base64.decode(
				room.publicKey, Base64.DEFAULT), Base64.decode(room.privateKey,
				Base64.DEFAULT), key, text);
		return new String(raw);
	}

	/**
	 * Room type 300000 identifies the sender by peer id. Every other type compares the event's
	 * mask id with the room's stored one, with no positive-only guard. In that branch maskid_
	 * takes the event value; otherwise it stays -1.
	 */
	private void addAnswer(JSONObject jsonObject) {
		try {
			String roomId = jsonObject.getString("roomid");
			if (!ensureRoomLoaded(roomId))
				return;
			String qid = jsonObject.getString("qid");
			String maskId = "-1";
			String peer = "-1";
			String uuid = jsonObject.getString("uuid");
			String createAt = jsonObject.getString("time");
			String total = jsonObject.getString("total");

			int maskid_ = -1;
			int type = DatabaseManager.getRoomStore().getRoomType(roomId);
			if (type == 300000) {
				//自己的回复不提示给自己
				peer = StringUtils.emptyToDefault(jsonObject.getString("peerid"));
				if (TextUtils.equals(peer, DatabaseManager.getUserId())){
					return;
				}
			} else {
				int lastMaskId = StringUtils.parseIntSafe(DatabaseManager
						.getRoomStore().getMaskId(roomId));
				maskid_ = StringUtils.parseIntSafe(jsonObject
						.getString("maskid"));
				if (maskid_ == lastMaskId){
					return;
				}
			}

			maskId = String.valueOf(maskid_);

			PollEntity question = DatabaseManager.getQuestionStore().getByUuid(qid);
			if (question != null) {
				try {
					// When "total" is not an integer the exception skips the save, so the stored
					// count stays unchanged while the rest of the step continues.
					question.count = Integer.parseInt(total);
					DatabaseManager.getQuestionStore().saveAndNotify(question);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// The comment is not written to the answer store here; it only travels on the bus with
			// code 26.
			Comment comment = new Comment();
			comment.uuid = uuid;
			comment.extraId = roomId;
			comment.qid = qid;
			comment.peerId = peer;
			comment.maskId = Integer.parseInt(maskId);
			comment.time = createAt;

			MessageEntity chat = new MessageEntity();
			String append = null;
			if (question != null) {
				append = question.content;
				// Question text longer than 20 characters is cut to its first 20 plus "...". A
				// 25-character question shows 20 characters and the dots; a 20-character one is
				// shown whole.
				if (append.length() > 20) {
					append = append.substring(0, 20) + "...";
				}
				chat.msg = "问题\" " + append + " \"有了新的回复";
				chat.extra = qid;
			} else {
				chat.msg = "问题列表有了新的回复,点击查看问题详情";
				chat.extra = "-100";
			}
			chat.peerId = "-1";
			chat.roomId = roomId;
			chat.direction = "in";
			chat.msgTime = createAt;
			chat.maskId = -1;
			chat.status = 200005;
			chat.serverMsgId = MessageUtils.getMsgId(jsonObject);

			MessageBus.post3(new BusMessage(26, comment));

			DatabaseManager.getRoomMessageStore().saveAndNotify(chat);
			Intent i = createChatIntent();
			i.putExtra("roomid", roomId);
			notifyRoom(i, roomId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Peer and mask follow the same rules as addAnswer. A stored comment gets the new peer, mask
	 * and time and is posted on the bus with code 26 rather than saved here; an unknown uuid does
	 * nothing.
	 */
	private void updateAnswer(JSONObject jsonObject) {
		try {
			String roomId = jsonObject.getString("roomid");
			if (!ensureRoomLoaded(roomId))
				return;
			String uuid = jsonObject.getString("uuid");
			String createAt = jsonObject.getString("time");
			int maskid_ = -1;
			String peer = "-1";

			int type = DatabaseManager.getRoomStore().getRoomType(roomId);
			if (type == 300000) {
				peer = StringUtils.emptyToDefault(jsonObject.getString("peerid"));
				//自己的回复不用提示给自己
				if (TextUtils.equals(peer, DatabaseManager.getUserId())) {
					return;
				}
			} else {
				maskid_ = StringUtils.parseIntSafe(jsonObject.getString("maskid"));
				
				int lastMaskId = StringUtils.parseIntSafe(DatabaseManager
						.getRoomStore().getMaskId(roomId));
				if (maskid_ == lastMaskId) {
					return;
				}
			}


			Comment comment = DatabaseManager.getAnswerStore().getByUuid(uuid);
			if (comment != null) {
				comment.peerId = peer;
				comment.maskId = maskid_;
				comment.time = createAt;

				MessageBus
						.post3(new BusMessage(26, comment));
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Removal and the recount are delegated to removeAnswer; an unknown uuid does nothing.
	 */
	private void deleteAnswer(JSONObject jsonObject) {
		try {
			String roomId = jsonObject.getString("roomid");
			if (!ensureRoomLoaded(roomId))
				return;
			String uuid = jsonObject.getString("uuid");

			Comment comment = DatabaseManager.getAnswerStore().getByUuid(uuid);

			if (comment != null) {
				removeAnswer(comment);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Drops a deleted answer from the store and counts its question's answers again. */
	public static void removeAnswer(Comment comment) {
		String qid = comment.qid;
		DatabaseManager.getAnswerStore().removeAndNotify(comment);
		PollEntity question = DatabaseManager.getQuestionStore().getByUuid(
				comment.qid);
		if (question != null) {
			question.count -= 1;
			question.total = DatabaseManager.getAnswerStore().countByQuestion(qid);
			DatabaseManager.getQuestionStore().saveAndNotify(question);
		}
	}
}
