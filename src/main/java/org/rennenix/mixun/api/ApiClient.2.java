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
import org.rennenix.mixun.util.HashUtil;
import org.abstractj.kalium.a.b;
import org.abstractj.kalium.c.a;
import org.abstractj.kalium.c.c;
import org.json.JSONObject;

public final class ApiClient {
	private static final String TAG = ApiClient.class.getSimpleName();
	private final MessageCrypto crypto;
	private final ConcurrentMap<String, Pair<c, c>> peerKeys = new ConcurrentHashMap<String, Pair<c, c>>();
	private String userId;
	private String apiVersion;

	public JSONObject addNotice(String rid, a roomKeys, String content,
			int roomtype) {
		JSONObject result = null;
		if (TextUtils.isEmpty(getSessionId()))
			return result;
		try {
			ContentValues cv = new ContentValues();
			Pair<String, List<String>> arr;
			Pair<byte[], List<String>> roomArr;
			byte[] nonce;
			List<byte[]> tmpContent = new ArrayList<byte[]>();
			tmpContent.add(content.getBytes());

			nonce = MessageCrypto.nextNonce();
			// encode notice
			roomArr = crypto.encryptForRoom(nonce, roomKeys.a().a(),
					roomKeys.b().a(), tmpContent);
			JSONObject notice = new JSONObject();
			notice.put("sid", getSessionId());
			notice.put("roomid", rid);
			notice.put("notice.nonce", new String(nonce));
			notice.put("notice.key", roomArr.first);
			notice.put("notice.content", roomArr.second.get(0));

			// encode sync
			nonce = MessageCrypto.nextNonce();
			tmpContent = new ArrayList<byte[]>();
			tmpContent.add(notice.toString().getBytes());
			arr = crypto.encryptForServer(nonce, tmpContent);
			cv.put("rnd", new String(nonce));
			cv.put("key", arr.first);
			cv.put("version", apiVersion);
			String url;
			switch (roomtype) {
			case 300000:// 300000 普通房间
				url = "/v3/room/notice/add" + "/" + userId;
				break;
			case 300001:// 300001 匿名房间
				url = "/v3/maskroom/notice/add" + "/" + userId;
				break;
			case 300002:
				url = "/v3/room/notice/add" + "/" + userId;
				break;
			default:
				url = "/v3/room/notice/add" + "/" + userId;
				break;
			}

			String tmpresult = HttpClient.postBody(url, cv, arr.second.get(0));
			result = decodeSystemMessage(tmpresult);
			Log.d(TAG, "add notice result is " + result.toString());
			if ("AddNotice".equals(result.getString("type")))
				return result;

			result = null;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * get peer information from the server
	 * 
	 * @param peerIds
	 *            identifiers of the peers
	 * 
	 * @return the information of the peers, or null when the server does not
	 *         answer with FriendInfo
	 */
	public final JSONObject getFriendInfo(String... peerIds) {
		JSONObject result = null;
		if (TextUtils.isEmpty(getSessionId()) || null == peerIds
				|| peerIds.length == 0)
			return result;
		String tmpPeerIds = "";
		for (String string : peerIds) {
			tmpPeerIds += string + ",";
		}
		tmpPeerIds = tmpPeerIds.substring(0, tmpPeerIds.length() - 1);
		try {
			ContentValues cv = new ContentValues();
			String body;
			JSONObject swap;
			Pair<String, List<String>> arr;
			byte[] nonce;
			List<byte[]> tmpContent;

			swap = new JSONObject();
			swap.put("sid", getSessionId());
			swap.put("peerid", tmpPeerIds);

			nonce = MessageCrypto.nextNonce();
			tmpContent = new ArrayList<byte[]>();
			tmpContent.add(swap.toString().getBytes());
			arr = crypto.encryptForServer(nonce, tmpContent);
			cv.put("rnd", new String(nonce));
			cv.put("key", arr.first);
			cv.put("version", apiVersion);
			body = arr.second.get(0);

			String tmpresult = HttpClient.postBody("/v3/bscard/get" + "/"
					+ userId, cv, body);

			Log.v(getClass().getSimpleName(),
					"result.length = " + tmpresult.length() + ", size = "
							+ tmpresult.length() * 1.0 / (2 * 512 * 1024));
			result = decodeSystemMessage(tmpresult);
			if (null == result)
				return null;

			Log.v(getClass().getSimpleName(), "peer info " + result);
			if ("FriendInfo".equals(result.getString("type")))
				return result;
			result = null;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public void setSelfId(String sid) {
		this.userId = sid;
	}

	public void putPeerKey(String peerId, Pair<c, c> keys) {
		Pair<c, c> origin = peerKeys.get(peerId);
		if (null == keys)
			return;

		if (null != origin) {
			peerKeys.remove(peerId);
		}
		peerKeys.put(peerId, keys);
		Log.i(getClass().getSimpleName(),
				"replace the old keys with the latest keys");
	}

	public final boolean sendKeyResponse(int enType, String rid, String to,
			a roomKeys) {
		try {
			boolean result = false;
			if (TextUtils.isEmpty(getSessionId()))
				return result;

			Pair<c, c> peerKey = peerKeys.get(to);
			if (null == peerKey) {
				peerKey = fetchPeerKey(to);
				if (peerKey == null)
					return result;

				peerKeys.put(to, peerKey);
			}

			try {
				// keeps the catch of ReportException below legal
				if (false) {
					throw (ReportException) null;
				}
				String url = "";

				String publicKey = roomKeys.a().toString();
				String privateKey = roomKeys.b().toString();
				ContentValues cv = new ContentValues();

				// <--encode-->
				JSONObject swap = new JSONObject();
				swap.put("roomtype", enType);
				swap.put("public", publicKey);
				swap.put("private", privateKey);

				List<byte[]> tmpContent = new ArrayList<byte[]>();
				tmpContent.add(swap.toString().getBytes());
				byte[] nonce = MessageCrypto.nextNonce();
				Pair<byte[], List<String>> roomArr = crypto.encryptForPeer(
						nonce, ((c) peerKey.second).a(), tmpContent);
				// <--encode-->

				// send
				swap = new JSONObject();
				swap.put("sid", getSessionId());
				swap.put("to", to);
				swap.put("roomid", rid);
				swap.put("msg.nonce", new String(nonce));
				swap.put("msg.key", roomArr.first);
				swap.put("msg", roomArr.second.get(0));

				// sync
				String body;
				Pair<String, List<String>> arr;
				List<byte[]> syncList = new ArrayList<byte[]>();
				syncList.add(swap.toString().getBytes());
				nonce = MessageCrypto.nextNonce();
				arr = crypto.encryptForServer(nonce, syncList);
				cv.put("rnd", new String(nonce));
				cv.put("key", arr.first);
				cv.put("version", apiVersion);
				body = arr.second.get(0);
				switch (enType) {
				case 300000:// 300000 普通房间
					url = "/v3/room/responsekey" + "/" + userId;
					break;
				case 300001:// 300001 匿名房间
					url = "/v3/maskroom/responsekey" + "/" + userId;
					break;
				case 300002:
				}
				String tmpresult = HttpClient.postBody(url, cv, body);
				result = isAccepted(tmpresult);
			} catch (ReportException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		} catch (Throwable undeclared) {
			throw sneakyRethrow(undeclared);
		}
	}

	public final boolean requestKeys(int enType, String... roomIds) {
		boolean result = false;
		if (TextUtils.isEmpty(getSessionId()) || null == roomIds)
			return result;

		String tmpRoomIds = "";
		for (String string : roomIds) {
			tmpRoomIds += string + "|";
		}

		if (tmpRoomIds.length() - 1 < 0)
			return true;
		tmpRoomIds = tmpRoomIds.substring(0, tmpRoomIds.length() - 1);

		try {
			ContentValues cv = new ContentValues();
			String body = "";
			byte[] nonce;
			List<byte[]> tmpContent;
			JSONObject swap;
			Pair<String, List<String>> arr;

			swap = new JSONObject();
			swap.put("sid", getSessionId());
			swap.put("roomid", tmpRoomIds);
			nonce = MessageCrypto.nextNonce();
			tmpContent = new ArrayList<byte[]>();
			tmpContent.add(swap.toString().getBytes());
			arr = crypto.encryptForServer(nonce, tmpContent);
			cv.put("rnd", new String(nonce));
			cv.put("key", arr.first);
			cv.put("version", apiVersion);
			body = arr.second.get(0);
			String url = "";
			switch (enType) {
			case 300000:// 300000 普通房间
				url = "/v3/room/requestkey" + "/" + userId;
				break;
			case 300001:// 300001 匿名房间
				url = "/v3/maskroom/requestkey" + "/" + userId;
				break;
			case 300002:
				break;
			}
			String tmpresult = HttpClient.postBody(url, cv, body);
			Log.d(TAG, "result = " + tmpresult);
			result = isAccepted(tmpresult);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public boolean sendMessage(String to, int enType, String swapData,
			String fileId, String ts) {
		boolean result = false;
		if (TextUtils.isEmpty(getSessionId()))
			return result;

		Pair<c, c> peerKey = peerKeys.get(to);
		if (peerKey == null) {
			peerKey = fetchPeerKey(to);
			if (null == peerKey)
				return result;

			peerKeys.put(to, peerKey);
		}

		try {
			// keeps the catch of ReportException below legal
			if (false) {
				throw (ReportException) null;
			}
			// <--encode-->
			JSONObject encodeData = new JSONObject();
			String type = "";
			switch (enType) {
			case 100000:// 100000 文本消息
				type = "text";
				encodeData.put("content", Base64.encodeToString(
						swapData.getBytes(), Base64.DEFAULT));
				break;
			case 100001:// 100001 文件消息
				type = "file";
				encodeData.put("fileid", fileId);
				break;
			case 100002:// 100002 语音消息
				type = "voice";
				encodeData.put("fileid", fileId);
				break;
			case 100004:// 100004 图片消息
				type = "image";
				encodeData.put("fileid", fileId);
				break;
			}
			encodeData.put("type", type);
			encodeData.put("time", ts);
			encodeData.put("peerid", userId);

			ContentValues cv = new ContentValues();
			List<byte[]> list = new ArrayList<byte[]>();
			byte[] nonce;
			list.add(encodeData.toString().getBytes());
			nonce = MessageCrypto.nextNonce();

			Pair<byte[], List<String>> arr;
			arr = crypto.encryptPeerMessage(nonce, ((c) peerKey.second).a(),
					list);
			// <--encode-->

			// send
			String body;
			JSONObject swap;
			swap = new JSONObject();
			swap.put("sid", getSessionId());
			swap.put("to", to);
			swap.put("msg.nonce", new String(nonce));
			swap.put("msg.key", arr.first);
			swap.put("msg", arr.second.get(0));

			// sync
			Pair<String, List<String>> syncArr;
			List<byte[]> syncList = new ArrayList<byte[]>();
			syncList.add(swap.toString().getBytes());
			nonce = MessageCrypto.nextNonce();
			syncArr = crypto.encryptForServer(nonce, syncList);
			cv.put("rnd", new String(nonce));
			cv.put("key", syncArr.first);
			cv.put("version", apiVersion);
			body = syncArr.second.get(0);

			String result1 = HttpClient.postBody("/v3/msg_revoke" + "/"
					+ userId, cv, body);
			String tmpresult = decodeSystemMessage(result1).getString("status");
			result = "ok".equals(tmpresult) || "offline".equals(tmpresult);
		} catch (ReportException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public final boolean uploadRoomKeys(String rid, int enType,
			String swapData, a roomKeys) {
		boolean result = false;
		if (TextUtils.isEmpty(getSessionId()))
			return result;

		try {
			ContentValues cv = new ContentValues();
			List<byte[]> tmpContent;
			Pair<String, List<String>> arr;
			byte[] nonce;
			// encrypt the room keys; the same nonce is used for the request
			nonce = MessageCrypto.nextNonce();
			b box = new b();
			String roomPublicKey = org.abstractj.kalium.b.a.b.a(crypto
					.encrypt(nonce, box.a(swapData.getBytes()),
							roomKeys.a().a()));
			String roomPrivateKey = org.abstractj.kalium.b.a.b.a(crypto
					.encrypt(nonce, box.a(swapData.getBytes()),
							roomKeys.b().a()));

			// for sync
			JSONObject swap = new JSONObject();
			swap.put("sid", getSessionId());
			swap.put("roomid", rid);
			swap.put("room.public", roomPublicKey);
			swap.put("room.private", roomPrivateKey);

			tmpContent = new ArrayList<byte[]>();
			tmpContent.add(swap.toString().getBytes());
			arr = crypto.encryptForServer(nonce, tmpContent);
			cv.put("rnd", new String(nonce));
			cv.put("key", arr.first);
			cv.put("version", apiVersion);
			String url;
			switch (enType) {
			case 300000:// 300000 普通房间
				url = "/v3/room/uploadkey" + "/" + userId;
				break;
			case 300001:// 300001 匿名房间
				url = "/v3/maskroom/uploadkey" + "/" + userId;
				break;
			case 300002:
				url = "";
				break;
			default:
				url = "";
			}
			result = isAccepted(HttpClient.postBody(url, cv, arr.second.get(0)));
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public final boolean registerPubkeyAuth(String pubkey_id, String pwd) {
		boolean result = false;
		try {
			ContentValues cv = new ContentValues();
			String body;
			Pair<String, List<String>> arr;
			byte[] nonce;

			String pwdSha = HashUtil.encodePassword(pwd, null);
			List<byte[]> tmpContent;
			JSONObject swap;
			swap = new JSONObject();
			swap.put("password", pwdSha);

			nonce = MessageCrypto.nextNonce();
			tmpContent = new ArrayList<byte[]>();
			tmpContent.add(swap.toString().getBytes());
			arr = crypto.encryptForServer(nonce, tmpContent);
			cv.put("rnd", new String(nonce));
			cv.put("key", arr.first);
			cv.put("version", apiVersion);
			body = arr.second.get(0);

			result = isAccepted(HttpClient.postBody("/v3/pubkey/register/auth"
					+ "/" + pubkey_id, cv, body));
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public final boolean setRoomStatus(String rid, String roomstatus,
			int roomtype) {
		boolean result = false;
		if (TextUtils.isEmpty(getSessionId()))
			return result;

		try {
			ContentValues cv = new ContentValues();
			List<byte[]> tmpContent;
			Pair<String, List<String>> arr;
			byte[] nonce;
			JSONObject swap;
			swap = new JSONObject();
			swap.put("sid", getSessionId());
			swap.put("roomid", rid);
			swap.put("roomtip", roomstatus);

			// for sync
			nonce = MessageCrypto.nextNonce();
			tmpContent = new ArrayList<byte[]>();
			tmpContent.add(swap.toString().getBytes());
			arr = crypto.encryptForServer(nonce, tmpContent);
			cv.put("rnd", new String(nonce));
			cv.put("key", arr.first);
			cv.put("version", apiVersion);
			String url;
			switch (roomtype) {
			case 300000:// 300000 普通房间
				url = "/v3/room/setstatus" + "/" + userId;
				break;
			case 300001:// 300001 匿名房间
				url = "/v3/maskroom/setstatus" + "/" + userId;
				break;
			case 300002:
				url = "/v3/room/setstatus" + "/" + userId;
				break;
			default:
				url = "/v3/room/setstatus" + "/" + userId;
				break;
			}
			result = isAccepted(HttpClient.postBody(url, cv, arr.second.get(0)));
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public final boolean sendRoomMessage(String rid, String matId, int roomType,
			int enType, String swapData, String fileID, String ts,
			a roomKeys) {
		boolean result = false;
		if (TextUtils.isEmpty(getSessionId()))
			return result;

		String roomPublicKey = roomKeys.a().b();
		String roomPrivateKey = roomKeys.b().b();

		if (roomPublicKey.equals("") || roomPrivateKey.equals("")) {
			return false;
		}

		try {
			// <--encode-->
			JSONObject encodeData = new JSONObject();
			String type = "";
			switch (enType) {
			case 100000:// 100000 文本消息
				type = "text";
				break;
			case 100001:// 100001 文件消息
				type = "file";
				break;
			case 100002:// 100002 语音消息
				type = "voice";
				break;
			case 100004:// 100004 图片消息
				type = "image";
				break;
			}
			encodeData.put("type", type);
			encodeData.put("time", ts);
			if (roomType == 300000)// 300000 普通房间
				encodeData.put("peerid", userId);
			else
				encodeData.put("maskid", matId);
			encodeData.put("roomid", rid);
			encodeData.put("fileid", fileID);
			encodeData.put("content",
					Base64.encodeToString(swapData.getBytes(), Base64.DEFAULT));

			// send
			ContentValues cv = new ContentValues();
			Pair<byte[], List<String>> roomArr;
			List<byte[]> roomList = new ArrayList<byte[]>();
			roomList.add(encodeData.toString().getBytes());
			byte[] nonce = MessageCrypto.nextNonce();
			roomArr = crypto.encryptRoomMessage(nonce, roomKeys.a().a(),
					roomKeys.b().a(), roomList);
			// <--encode-->

			JSONObject swap = new JSONObject();
			swap.put("sid", getSessionId());
			swap.put("to", rid);
			swap.put("msg.nonce", new String(nonce));
			swap.put("msg.key", roomArr.first);
			swap.put("msg", roomArr.second.get(0));

			// sync
			Pair<String, List<String>> syncArr;
			List<byte[]> syncList = new ArrayList<byte[]>();
			syncList.add(swap.toString().getBytes());
			nonce = MessageCrypto.nextNonce();
			syncArr = crypto.encryptForServer(nonce, syncList);
			cv.put("rnd", new String(nonce));
			cv.put("key", syncArr.first);
			cv.put("version", apiVersion);
			String url = "";
			switch (roomType) {
			case 300000:// 300000 普通房间
				url = "/v3/room/msg_revoke" + "/" + userId;
				break;
			case 300001:// 300001 匿名房间
				url = "/v3/maskroom/msg_revoke" + "/" + userId;
				break;
			case 300002:
				break;
			}
			result = isAccepted(HttpClient.postBody(url, cv, syncArr.second
					.get(0)));
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public final boolean saveFriend(String pid, String remark, String phone) {
		boolean result = false;
		if (TextUtils.isEmpty(getSessionId()))
			return result;

		try {
			ContentValues cv = new ContentValues();

			String body;
			JSONObject swap;
			Pair<String, List<String>> arr;
			byte[] nonce;

			swap = new JSONObject();
			swap.put("sid", getSessionId());
			swap.put("peerid", pid);
			swap.put("remark", base64Encode(remark));
			swap.put("phone", phone);

			nonce = MessageCrypto.nextNonce();
			List<byte[]> tmpContent = new ArrayList<byte[]>();
			tmpContent.add(swap.toString().getBytes());
			arr = crypto.encryptForServer(nonce, tmpContent);
			cv.put("rnd", new String(nonce));
			cv.put("key", arr.first);
			cv.put("version", apiVersion);
			body = arr.second.get(0);

			result = isAccepted(HttpClient.postBody("/v3/friends/save" + "/"
					+ userId, cv, body));
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public final boolean setRoomOwner(String roomId, String whois,
			String ownerId, int type) {
		boolean result = false;
		if (TextUtils.isEmpty(getSessionId()))
			return result;

		try {
			ContentValues cv = new ContentValues();

			String body;
			JSONObject swap;
			byte[] nonce;
			List<byte[]> tmpContent;
			Pair<String, List<String>> arr;

			swap = new JSONObject();
			swap.put("sid", getSessionId());
			swap.put("roomid", roomId);
			swap.put("owner", whois);
			swap.put("peer", ownerId);

			nonce = MessageCrypto.nextNonce();
			tmpContent = new ArrayList<byte[]>();
			tmpContent.add(swap.toString().getBytes());
			arr = crypto.encryptForServer(nonce, tmpContent);
			cv.put("rnd", new String(nonce));
			cv.put("key", arr.first);
			cv.put("version", apiVersion);
			body = arr.second.get(0);
			String url;
			switch (type) {
			case 300000:// 300000 普通房间
				url = "/v3/room/owner" + "/" + userId;
				break;
			case 300001:// 300001 匿名房间
				url = "/v3/maskroom/owner" + "/" + userId;
				break;
			case 300002:
				url = "/v3/maskroom/owner" + "/" + userId;
				break;
			default:
				url = "/v3/room/owner" + "/" + userId;
				break;
			}
			result = isAccepted(HttpClient.postBody(url, cv, body));
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public final boolean inviteToRoom(String rid, String inviter, String to,
			int roomType, a roomKeys) {
		try {
			boolean result = false;
			if (TextUtils.isEmpty(getSessionId()))
				return result;

			Pair<c, c> peerKey = peerKeys.get(to);
			if (null == peerKey) {
				peerKey = fetchPeerKey(to);
				if (null == peerKey)
					return result;

				peerKeys.put(to, peerKey);
			}

			try {
				// keeps the catch of ReportException below legal
				if (false) {
					throw (ReportException) null;
				}
				ContentValues cv;
				JSONObject body;
				JSONObject swap;
				String themessage;

				cv = new ContentValues();
				// <---encode--->
				body = new JSONObject();
				if (roomType == 300001)// 300001 匿名房间
					body.put("type", "InviteMaskRoom");
				else
					body.put("type", "InviteNormalRoom");

				body.put("subject",
						org.abstractj.kalium.b.a.b.a(inviter.getBytes()));
				body.put("public",
						org.abstractj.kalium.b.a.b.a(roomKeys.a().a()));
				body.put("private",
						org.abstractj.kalium.b.a.b.a(roomKeys.b().a()));

				themessage = body.toString();
				Log.d(TAG, themessage);

				List<byte[]> tmpContent = new ArrayList<byte[]>();
				byte[] nonce = MessageCrypto.nextNonce();
				tmpContent.add(themessage.getBytes());
				Pair<byte[], List<String>> roomArr = crypto.encryptForPeer(
						nonce, ((c) peerKey.second).a(), tmpContent);
				// <---encode--->

				// <---send--->
				swap = new JSONObject();
				swap.put("sid", getSessionId());
				swap.put("to", to);
				swap.put("roomid", rid);
				swap.put("msg.nonce", new String(nonce));
				swap.put("msg.key", roomArr.first);
				swap.put("msg", roomArr.second.get(0));

				// <----sync--->

				Pair<String, List<String>> arr;
				List<byte[]> syncList = new ArrayList<byte[]>();
				syncList.add(swap.toString().getBytes());
				nonce = MessageCrypto.nextNonce();
				arr = crypto.encryptForServer(nonce, syncList);
				cv.put("rnd", new String(nonce));
				cv.put("key", arr.first);
				cv.put("version", apiVersion);
				String result1;
				String url = "";
				switch (roomType) {
				case 300000:// 300000 普通房间
					url = "/v3/room/add" + "/" + userId;
					break;
				case 300001:// 300001 匿名房间
					url = "/v3/maskroom/add" + "/" + userId;
					break;
				case 300002:
					break;
				}
				result1 = HttpClient.postBody(url, cv, arr.second.get(0));

				Log.v(getClass().getSimpleName(), "room invite " + result1);
				result = isAccepted(result1);
			} catch (ReportException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		} catch (Throwable undeclared) {
			throw sneakyRethrow(undeclared);
		}
	}

	public final boolean setRoomManager(String roomId, String peerId,
			String whois, String op, int roomType) {
		boolean result = false;
		if (TextUtils.isEmpty(getSessionId()))
			return result;
		try {
			ContentValues cv = new ContentValues();

			String body;
			JSONObject swap;
			byte[] nonce;
			List<byte[]> tmpContent;
			Pair<String, List<String>> arr;

			swap = new JSONObject();
			swap.put("sid", getSessionId());
			swap.put("roomid", roomId);
			swap.put("owner", peerId);
			swap.put("peerid", whois);
			swap.put("ismanager", op);

			nonce = MessageCrypto.nextNonce();
			tmpContent = new ArrayList<byte[]>();
			tmpContent.add(swap.toString().getBytes());
			arr = crypto.encryptForServer(nonce, tmpContent);
			cv.put("rnd", new String(nonce));
			cv.put("key", arr.first);
			cv.put("version", apiVersion);
			body = arr.second.get(0);
			String url;
			switch (roomType) {
			case 300000:// 300000 普通房间
				url = "/v3/room/manager" + "/" + userId;
				break;
			case 300001:// 300001 匿名房间
				url = "/v3/maskroom/manager" + "/" + userId;
				break;
			case 300002:
				url = "/v3/room/manager" + "/" + userId;
				break;
			default:
				url = "/v3/room/manager" + "/" + userId;
				break;
			}
			result = isAccepted(HttpClient.postBody(url, cv, body));
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
