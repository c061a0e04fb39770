/*
 * Callable that handles one query task per call. It polls a QueryTask from its UpdateQueue, asks
 * the service manager for that question's answers, decrypts each answer with the room's keys and
 * updates matching stored comments. It then moves the best-answer flag. Fields missing from the
 * response surface as a JSONException thrown from call().
 */
package org.rennenix.mixun.util;

import android.text.TextUtils;
import android.util.Base64;

import java.util.concurrent.Callable;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Comment;
import org.rennenix.mixun.data.model.RoomEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QueryCallable implements Callable<Object> {
	/**
	 * The owner whose queue supplies the tasks; each run consumes at most one task.
	 */
	final UpdateQueue owner;
	
	QueryCallable(final UpdateQueue owner) {
		this.owner = owner;
	}
	
	/**
	 * Polls a query task from the owner's queue and stores the fetched answers.
	 * 
	 * @return always null
	 * @throws JSONException
	 */
	public QueryCallable runQuery() throws JSONException {
		if (!owner.queue.isEmpty()) {
			QueryTask elem = (QueryTask) owner.queue.poll();
			if (elem != null) {
				// start and count are sent as decimal strings, so a start of 20 becomes "20".
				JSONObject resultObj = AppController.getServiceManager().getQuestionAnswers(elem.peerId, elem.key, "" + elem.start, "" + elem.count, elem.type);
				if (resultObj != null) {
					String bestId = resultObj.getString("best");
					JSONArray listArray = resultObj.getJSONArray("list");
					for (int i = 0; i < listArray.length(); i++) {
						JSONObject item = listArray.getJSONObject(i);
						String answer = item.getString("answer");
						String uuid = item.getString("uuid");
						String total = item.getString("total");
						// A peer of "-1" or "" becomes "", and a mask that is empty or not numeric
						// becomes 0.
						String peer = StringUtils.emptyToDefault(item.getString("peer"));
						int mask = StringUtils.parseIntSafe(item.getString("mask"));
						String praise = item.getString("praise");
						String time = item.getString("time");
						String nonce = item.getString("nonce");
						String roomkey = item.getString("key");
						// The room is looked up by the task's peerId; its base64 public and
						// private keys, together with the item's nonce and room key, decrypt the
						// answer.
						RoomEntity room = DatabaseManager.getRoomStore().getRoom(elem.peerId);
						byte[] answerBytes = AppController.getServiceManager().getCrypto().decryptRoomMsg(nonce.getBytes(), Base64.decode(room.publicKey, Base64.DEFAULT), Base64.decode(room.privateKey, Base64.DEFAULT),
								roomkey, answer);
						String answerMsg = new String(answerBytes);
						Comment comment = DatabaseManager.getAnswerStore().getByUuid(uuid);
						// Only answers already in the local store are updated; an answer with no
						// stored comment is decrypted but not saved.
						if (comment != null) {
							comment.uuid = uuid;
							comment.extraId = elem.peerId;
							comment.qid = elem.key;
							comment.content = answerMsg;
							comment.peerId = peer;
							comment.maskId = mask;
							comment.time = time;
							try {
								// A non-numeric total skips this item, and the stored comment
								// stays as it was.
								comment.count = Integer.parseInt(total);
							} catch (NumberFormatException e) {
								e.printStackTrace();
								continue;
							}
							comment.praise = "1".equals(praise);
							DatabaseManager.getAnswerStore().saveAndNotify(comment);
						}
					}
					// The best flag moves after all items are written. The previous best is
					// cleared only when its uuid differs, and then the stored comment with bestId
					// is marked. An empty best id leaves all flags unchanged.
					if (!TextUtils.isEmpty(bestId)) {
						Comment oldBest = DatabaseManager.getAnswerStore().getBestAnswer(elem.key);
						if (oldBest != null) {
							if (!bestId.equals(oldBest.uuid)) {
								oldBest.best = false;
								DatabaseManager.getAnswerStore().saveAndNotify(oldBest);
							}
						}
						Comment newBest = DatabaseManager.getAnswerStore().getByUuid(bestId);
						if (newBest != null) {
							newBest.best = true;
							DatabaseManager.getAnswerStore().saveAndNotify(newBest);
						}
					}
				}
			}
		}
		return null;
	}
	
	@Override
	public Object call() throws JSONException {
		return runQuery();
	}
}
