package org.rennenix.mixun.api;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.rennenix.mixun.api.http.HttpClient;
import org.rennenix.mixun.crash.ReportException;
import org.rennenix.mixun.crypto.MessageCrypto;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {
	private static final String TAG = ApiClient.class.getSimpleName();

	private final ConcurrentMap<String, Pair> peerKeys = new ConcurrentHashMap<String, Pair>();
	private final MessageCrypto crypto;
	
	private String userId;
	private String apiVersion;

	/**
	 * Delete a notice of a room.
	 * 
	 * @param type
	 *            300000 for a room, 300001 for a mask room
	 * @return true on success or false if any error occured
	 */
	public final boolean deleteRoomNotice(String roomId, String noticeUuid, int type) {
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}
		
		try {
			ContentValues params = new ContentValues();
			JSONObject json = new JSONObject();
			json.put("sid", getSessionId());
			json.put("roomid", roomId);
			json.put("notice.uuid", noticeUuid);
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(json.toString().getBytes());
			Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
			params.put("rnd", new String(nonce));
			params.put("key", pairkeys.first);
			params.put("version", apiVersion);
			String body = pairkeys.second.get(0);
			
			String url;
			switch (type) {
			case 300000:
				url = "/v3/room/notice/delete/" + userId;
				break;
			case 300001:
				url = "/v3/maskroom/notice/delete/" + userId;
				break;
			default:
				url = "/v3/room/notice/delete/" + userId;
				break;
			}
			return isAccepted(HttpClient.postBody(url, params, body));
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Delete the result of a file shared in a room.
	 * 
	 * @return true on success or false if any error occured
	 */
	public final boolean deleteRoomFileResult(String roomId, String fileUuid, String fileResult, int type) {
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}
		
		try {
			ContentValues params = new ContentValues();
			JSONObject json = new JSONObject();
			json.put("sid", getSessionId());
			json.put("roomid", roomId);
			json.put("file.uuid", fileUuid);
			json.put("file.result", fileResult);
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(json.toString().getBytes());
			Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
			params.put("rnd", new String(nonce));
			params.put("key", pairkeys.first);
			params.put("version", apiVersion);
			String body = pairkeys.second.get(0);
			
			String url;
			switch (type) {
			case 300000:
				url = "/v3/fs/room/delete_result/" + userId;
				break;
			case 300001:
				url = "/v3/fs/maskroom/delete_result/" + userId;
				break;
			default:
				url = "/v3/fs/room/delete_result/" + userId;
				break;
			}
			return isAccepted(HttpClient.postBody(url, params, body));
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Register the current user identified by crypto instance.
	 * 
	 * @return the user id if success, null if any error occurred.
	 */
	public final String registerMixunId() {
		ContentValues params = new ContentValues();
		String sigKey = crypto.getPublicKeyHex();
		String boxKey = crypto.getStaticPublicKeyHex();
		params.put("sign.public", sigKey);
		params.put("box.public", boxKey);

		try {
			String result = HttpClient.post2("/v3/pubkey/register", params);
			JSONObject json = new JSONObject(result);
			if (json.getString("type").equals("register")) {
				String newId = json.getString("mixunid");
				String sigmsg = json.getString("public.sig");
				// Check signature.
				String message = boxKey + sigKey + newId;
				if (!crypto.verifyMessage(message, sigmsg)) {
					Log.e(TAG, "Invalid register signature.");
					return null;
				}
				Log.d(TAG, "new mixun id is: " + newId);
				return newId;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Request the authorization to download a file shared in a room.
	 * 
	 * @return the download authorization, or null if any error occurred
	 */
	public final String getRoomFileDownloadAuth(String roomId, String fileRequest, String fileUuid, int type)
			throws JSONException {
		if (TextUtils.isEmpty(getSessionId())) {
			return null;
		}
		
		ContentValues params = new ContentValues();
		JSONObject json = new JSONObject();
		json.put("sid", getSessionId());
		json.put("roomid", roomId);
		json.put("file.request", fileRequest);
		json.put("file.uuid", fileUuid);
		byte[] nonce = MessageCrypto.nextNonce();
		List<byte[]> msgs = new ArrayList<byte[]>();
		msgs.add(json.toString().getBytes());
		Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
		params.put("rnd", new String(nonce));
		params.put("key", pairkeys.first);
		params.put("version", apiVersion);
		String body = pairkeys.second.get(0);
		
		String url;
		switch (type) {
		case 300000:
			url = "/v3/fs/room/download/" + userId;
			break;
		case 300001:
			url = "/v3/fs/maskroom/download/" + userId;
			break;
		default:
			url = "/v3/fs/room/download/" + userId;
			break;
		}
		try {
			JSONObject response = decodeSystemMessage(HttpClient.postBody(url, params, body));
			return "oss_download".equals(response.getString("type")) ? response.getString("auth") : null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Get the members of a room.
	 * 
	 * @return a wrapper of the member list, or null if any error occurred
	 */
	public JSONObject getRoomMembers(String roomId, int type) {
		if (TextUtils.isEmpty(getSessionId())) {
			return null;
		}
		
		ContentValues params = new ContentValues();
		try {
			JSONObject json = new JSONObject();
			json.put("sid", getSessionId());
			json.put("roomid", roomId);
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(json.toString().getBytes());
			Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
			params.put("rnd", new String(nonce));
			params.put("key", pairkeys.first);
			params.put("version", apiVersion);
			
			String expectedType;
			String url;
			switch (type) {
			case 300000:
				url = "/v3/room/getlist/" + userId;
				expectedType = "RoomMembers";
				break;
			case 300001:
				url = "/v3/maskroom/getlist/" + userId;
				expectedType = "MaskroomMember";
				break;
			default:
				url = "/v3/room/getlist/" + userId;
				expectedType = "RoomMembers";
				break;
			}
			JSONObject result = decodeSystemMessage(HttpClient.postBody(url, params, pairkeys.second.get(0)));
			if (!expectedType.equals(result.getString("type"))) {
				result = null;
			}
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Get the content of a room notice.
	 * 
	 * @return a wrapper of the notice content, or null if any error occurred
	 */
	public final JSONObject getRoomNotice(String roomId, String noticeUuid, int type) {
		if (TextUtils.isEmpty(getSessionId())) {
			return null;
		}
		
		try {
			ContentValues params = new ContentValues();
			JSONObject json = new JSONObject();
			json.put("sid", getSessionId());
			json.put("roomid", roomId);
			json.put("notice.uuid", noticeUuid);
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(json.toString().getBytes());
			Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
			params.put("rnd", new String(nonce));
			params.put("key", pairkeys.first);
			params.put("version", apiVersion);
			String body = pairkeys.second.get(0);
			
			String url;
			switch (type) {
			case 300000:
				url = "/v3/room/notice/get/" + userId;
				break;
			case 300001:
				url = "/v3/maskroom/notice/get/" + userId;
				break;
			default:
				url = "/v3/room/notice/get/" + userId;
				break;
			}
			JSONObject result = decodeSystemMessage(HttpClient.postBody(url, params, body));
			Log.v(TAG, "get notice content " + result);
			if (!"NoticeContent".equals(result.getString("type"))) {
				result = null;
			}
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Get the files shared in a directory of a room.
	 * 
	 * @return a wrapper of the file list, or null if any error occurred
	 */
	public final JSONObject getRoomFileList(String roomId, String dir, String start, String stop, int type) {
		if (TextUtils.isEmpty(getSessionId())) {
			return null;
		}
		
		try {
			ContentValues params = new ContentValues();
			JSONObject json = new JSONObject();
			json.put("sid", getSessionId());
			json.put("roomid", roomId);
			json.put("file.dir", dir);
			json.put("start", start);
			json.put("stop", stop);
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(json.toString().getBytes());
			Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
			params.put("rnd", new String(nonce));
			params.put("key", pairkeys.first);
			params.put("version", apiVersion);
			String body = pairkeys.second.get(0);
			
			String url;
			switch (type) {
			case 300000:
				url = "/v3/fs/room/list/" + userId;
				break;
			case 300001:
				url = "/v3/fs/maskroom/list/" + userId;
				break;
			default:
				url = "/v3/fs/room/list/" + userId;
				break;
			}
			JSONObject result = decodeSystemMessage(HttpClient.postBody(url, params, body));
			Log.v(TAG, "get room list:" + result);
			if (!"FileList".equals(result.getString("type"))) {
				result = null;
			}
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Update the current user's identity.
	 */
	public final boolean confirmKeyRenewal(String token) {
		// ReportException is checked but not declared; it is passed on unchanged.
		try {
			ContentValues params = new ContentValues();
			// Sign the new public key with current signing key.
			String sigkey = crypto.getPublicKeyHex();
			String message = crypto.getStaticPublicKeyHex() + sigkey;
			params.put("public.sig", crypto.signMessage(message.getBytes()));
			try {
				if (false) {
					throw (ReportException) null;
				}
				return isAccepted(HttpClient.post2("/v3/pubkey/renew/confirm/" + token, params));
			} catch (ReportException r) {
				throw r;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Deny a friend request.
	 * 
	 * @param remoteId
	 *            id of the remote friend
	 * @param message
	 *            the message sent along with the denial
	 * 
	 * @return true on success or false if any error occured
	 */
	public boolean denyFriend(String remoteId, String message) {
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}

		Pair peerId = peerKeys.get(remoteId);
		if (peerId == null) {
			peerId = fetchPeerKey(remoteId);
			if (peerId == null) {
				return false;
			}
			peerKeys.put(remoteId, peerId);
		}

		try {
			ContentValues params = new ContentValues();
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(Base64.encodeToString(message.getBytes(), Base64.DEFAULT).getBytes());
			Pair<String, List<String>> pairkeys = crypto.sealWithKeyForRecipients(nonce,
					((org.abstractj.kalium.c.c) peerId.second).a(), msgs);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("sid", getSessionId());
			jsonObject.put("to", remoteId);
			jsonObject.put("msg.nonce", new String(nonce));
			jsonObject.put("msg.key", pairkeys.first);
			jsonObject.put("msg", pairkeys.second.get(0));
			
			// Encrypt wrapping nonce, key, msg.
			byte[] wrapNonce = MessageCrypto.nextNonce();
			List<byte[]> wrapMsgs = new ArrayList<byte[]>();
			wrapMsgs.add(jsonObject.toString().getBytes());
			Pair<String, List<String>> wrapKeys = crypto.sealBase64List(wrapNonce, wrapMsgs);
			params.put("rnd", new String(wrapNonce));
			params.put("key", wrapKeys.first);
			params.put("version", apiVersion);

			String body = wrapKeys.second.get(0);
			return isAccepted(HttpClient.postBody("/v3/friends/deny/" + userId, params, body));
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Get a peer's public key, and returns if it is valid.
	 * 
	 * @param remoteId
	 *            the id of the peer
	 * 
	 * @return a pair of public key pairs if valid or else null
	 */
	public final Pair fetchPeerKey(String remoteId) {
		try {
			JSONObject json = decodeSystemMessage(HttpClient.get("/v3/pubkey/peer/" + userId + "/" + remoteId));
			if ("PeerPublic".equals(json.getString("type"))) {
				String sigkey = json.getString("sign.public");
				String boxkey = json.getString("box.public");
				String signature = json.getString("public.sig");
				String message = sigkey + boxkey + json.getString("time.public");
				if (crypto.verifyMessage(message, signature)) {
					org.abstractj.kalium.c.e sigKey = new org.abstractj.kalium.c.e(sigkey,
							org.abstractj.kalium.b.a.b);
					org.abstractj.kalium.c.c boxKey = new org.abstractj.kalium.c.c(boxkey);
					return new Pair<>(sigKey, boxKey);
				}
				Log.e(TAG, "Invalid peer public key.");
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Send a text message to a peer.
	 * 
	 * @return a pair of the status and the server time, or "failed" if any error occurred
	 */
	public final Pair sendTextMessage(String remoteId, String text) {
		if (TextUtils.isEmpty(getSessionId())) {
			return new Pair<>("failed", null);
		}

		Pair peerId = peerKeys.get(remoteId);
		if (peerId == null) {
			peerId = fetchPeerKey(remoteId);
			if (peerId == null) {
				return new Pair<>("failed", null);
			}
			peerKeys.put(remoteId, peerId);
		}

		try {
			if (false) {
				throw (ReportException) null;
			}
			ContentValues params = new ContentValues();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(text.getBytes());
			byte[] nonce = MessageCrypto.nextNonce();
			Pair<String, List<String>> pairkeys = crypto.sealWithKeyForRecipients(nonce,
					((org.abstractj.kalium.c.c) peerId.second).a(), msgs);
			JSONObject json = new JSONObject();
			json.put("sid", getSessionId());
			json.put("to", remoteId);
			json.put("msg.nonce", new String(nonce));
			json.put("msg.key", pairkeys.first);
			json.put("msg", pairkeys.second.get(0));

			// Encrypt wrapping nonce, key, msg.
			List<byte[]> wrapMsgs = new ArrayList<byte[]>();
			wrapMsgs.add(json.toString().getBytes());
			byte[] wrapNonce = MessageCrypto.nextNonce();
			Pair<String, List<String>> wrapKeys = crypto.sealBase64List(wrapNonce, wrapMsgs);
			params.put("rnd", new String(wrapNonce));
			params.put("key", wrapKeys.first);
			params.put("version", apiVersion);
			String body = wrapKeys.second.get(0);

			String result = HttpClient.postBody("/v3/postmessage/" + userId, params, body);
			Log.v(TAG, "send text message " + result);
			JSONObject response = decodeSystemMessage(result);
			Log.d(TAG, "sendTextMessage result is " + response.toString());
			if ("postmessage".equals(response.getString("type"))) {
				String status = response.getString("status");
				return "deny".equals(status) ? new Pair<String, String>(status, null)
						: new Pair<String, String>(status, response.getString("time"));
			}
		} catch (ReportException r) {
			r.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return new Pair<>("failed", null);
	}
	
	/**
	 * get the MagicValue
	 * @return a MagicValue, an empty string if none is set, or null if any error occurred
	 */
	public final String getMagicValue() {
		try {
			if (TextUtils.isEmpty(getSessionId())) {
				return null;
			}
			
			try {
				if (false) {
					throw (ReportException) null;
				}
				ContentValues params = new ContentValues();
				JSONObject json = new JSONObject();
				json.put("sid", getSessionId());
				byte[] nonce = MessageCrypto.nextNonce();
				List<byte[]> msgs = new ArrayList<byte[]>();
				msgs.add(json.toString().getBytes());
				Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
				params.put("rnd", new String(nonce));
				params.put("key", pairkeys.first);
				params.put("version", apiVersion);
				String body = pairkeys.second.get(0);
				
				String result = HttpClient.postBody("/v3/magic/get/" + userId, params, body);
				Log.v(TAG, "result = " + result);
				
				JSONObject response = decodeSystemMessage(result);
				if (response == null) {
					JSONObject error = new JSONObject(result);
					if ("error".equals(error.getString("type")) && "00000003".equals(error.getString("code"))) {
						return "";
					}
				} else if ("MagicValue".equals(response.getString("type"))) {
					return response.getString("value");
				}
				return null;
			} catch (ReportException r) {
				throw r;
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Request the authorization to download the index of a file shared in a room.
	 * 
	 * @return the download authorization, or null if any error occurred
	 */
	public final String getRoomFileDownloadIndexAuth(String roomId, String fileRequest, String fileUuid, int type)
			throws JSONException {
		if (TextUtils.isEmpty(getSessionId())) {
			return null;
		}
		
		ContentValues params = new ContentValues();
		JSONObject json = new JSONObject();
		json.put("sid", getSessionId());
		json.put("roomid", roomId);
		json.put("file.request", fileRequest);
		json.put("file.uuid", fileUuid);
		byte[] nonce = MessageCrypto.nextNonce();
		List<byte[]> msgs = new ArrayList<byte[]>();
		msgs.add(json.toString().getBytes());
		Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
		params.put("rnd", new String(nonce));
		params.put("key", pairkeys.first);
		params.put("version", apiVersion);
		String body = pairkeys.second.get(0);
		
		String url;
		switch (type) {
		case 300000:
			url = "/v3/fs/room/download_index/" + userId;
			break;
		case 300001:
			url = "/v3/fs/maskroom/download_index/" + userId;
			break;
		default:
			url = "/v3/fs/room/download_index/" + userId;
			break;
		}
		try {
			JSONObject response = decodeSystemMessage(HttpClient.postBody(url, params, body));
			return "oss_download".equals(response.getString("type")) ? response.getString("auth") : null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Get the notices pinned on top of a room.
	 * 
	 * @return a wrapper of the notice list, or null if any error occurred
	 */
	public final JSONObject getRoomTopNotices(String roomId, int type) {
		if (TextUtils.isEmpty(getSessionId())) {
			return null;
		}
		
		try {
			ContentValues params = new ContentValues();
			JSONObject json = new JSONObject();
			json.put("sid", getSessionId());
			json.put("roomid", roomId);
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(json.toString().getBytes());
			Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
			params.put("rnd", new String(nonce));
			params.put("key", pairkeys.first);
			params.put("version", apiVersion);
			String body = pairkeys.second.get(0);
			
			JSONObject result = decodeSystemMessage(HttpClient.postBody(type == 300000
					? "/v3/room/notice/top/list/" + userId
					: "/v3/maskroom/notice/top/list/" + userId, params, body));
			if (!"NoticeTopList".equals(result.getString("type"))) {
				result = null;
			}
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Get the answers to a question asked in a room.
	 * 
	 * @return a wrapper of the answer list, or null if any error occurred
	 */
	public final JSONObject getQuestionAnswers(String roomId, String questionUuid, String start, String end,
			int type) {
		if (TextUtils.isEmpty(getSessionId())) {
			return null;
		}
		
		try {
			ContentValues params = new ContentValues();
			JSONObject json = new JSONObject();
			json.put("sid", getSessionId());
			json.put("roomid", roomId);
			json.put("question.uuid", questionUuid);
			json.put("start", start);
			json.put("end", end);
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(json.toString().getBytes());
			Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
			params.put("rnd", new String(nonce));
			params.put("key", pairkeys.first);
			params.put("version", apiVersion);
			String body = pairkeys.second.get(0);
			
			String url;
			switch (type) {
			case 300000:
				url = "/v3/room/question/answer/list/" + userId;
				break;
			case 300001:
				url = "/v3/maskroom/question/answer/list/" + userId;
				break;
			default:
				url = "/v3/room/question/answer/list/" + userId;
				break;
			}
			JSONObject result = decodeSystemMessage(HttpClient.postBody(url, params, body));
			if (!"AnswerList".equals(result.getString("type"))) {
				result = null;
			}
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Pin a notice on top of a room.
	 * 
	 * @return true on success or false if any error occured
	 */
	public final boolean setRoomNoticeTop(String roomId, String noticeUuid, int type) {
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}
		
		try {
			ContentValues params = new ContentValues();
			JSONObject json = new JSONObject();
			json.put("sid", getSessionId());
			json.put("roomid", roomId);
			json.put("notice.uuid", noticeUuid);
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(json.toString().getBytes());
			Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
			params.put("rnd", new String(nonce));
			params.put("key", pairkeys.first);
			params.put("version", apiVersion);
			String body = pairkeys.second.get(0);
			
			return isAccepted(HttpClient.postBody(type == 300000 ? "/v3/room/notice/top/" + userId
					: "/v3/maskroom/notice/top/" + userId, params, body));
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Get the number of questions asked in a room.
	 * 
	 * @return the number of questions, or 0 if any error occurred
	 */
	public final int getQuestionTotal(String roomId, int type) {
		if (TextUtils.isEmpty(getSessionId())) {
			return 0;
		}
		
		try {
			ContentValues params = new ContentValues();
			JSONObject json = new JSONObject();
			json.put("sid", getSessionId());
			json.put("roomid", roomId);
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(json.toString().getBytes());
			Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
			params.put("rnd", new String(nonce));
			params.put("key", pairkeys.first);
			params.put("version", apiVersion);
			String body = pairkeys.second.get(0);
			
			String url;
			switch (type) {
			case 300000:
				url = "/v3/room/question/total/" + userId;
				break;
			case 300001:
				url = "/v3/maskroom/question/total/" + userId;
				break;
			default:
				url = "/v3/room/question/total/" + userId;
				break;
			}
			JSONObject response = decodeSystemMessage(HttpClient.postBody(url, params, body));
			return "QuestionTotal".equals(response.getString("type"))
					? Integer.parseInt(response.getString("total")) : 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Get the friend list.
	 * @return the contacts, or null if any error occurred
	 */
	public final String getFriendsList() {
		try {
			if (TextUtils.isEmpty(getSessionId())) {
				return null;
			}
			
			try {
				if (false) {
					throw (ReportException) null;
				}
				ContentValues params = new ContentValues();
				JSONObject json = new JSONObject();
				json.put("sid", getSessionId());
				byte[] nonce = MessageCrypto.nextNonce();
				List<byte[]> msgs = new ArrayList<byte[]>();
				msgs.add(json.toString().getBytes());
				Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
				params.put("rnd", new String(nonce));
				params.put("key", pairkeys.first);
				params.put("version", apiVersion);
				String body = pairkeys.second.get(0);
				
				JSONObject response = decodeSystemMessage(HttpClient.postBody("/v3/friends/getlist/" + userId,
						params, body));
				if ("contacts".equals(response.getString("type"))) {
					return response.getString("contacts");
				}
			} catch (ReportException r) {
				throw r;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
}
