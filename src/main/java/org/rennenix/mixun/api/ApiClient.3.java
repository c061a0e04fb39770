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

import org.abstractj.kalium.c.a;
import org.rennenix.mixun.crypto.MessageCrypto;
import org.rennenix.mixun.data.model.ProfileRecord;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {
	private static final String TAG = ApiClient.class.getSimpleName();

	private String userId;

	private String apiVersion;

	private final ConcurrentMap<String, Pair<?, org.abstractj.kalium.c.c>> peerKeys = new ConcurrentHashMap<String, Pair<?, org.abstractj.kalium.c.c>>();

	private final MessageCrypto crypto;

	public final boolean acceptFile(String fromId, String fileUuid, String fileName, String fileLength, String fileHash, String fileKey, String fileNonce, String seed) {
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}

		try {
			ContentValues args = new ContentValues();
			String sid = getSessionId();

			byte[] nonce = org.abstractj.kalium.b.a.b.a(fileNonce);

			String fileName64 = Base64.encodeToString(fileName.getBytes(), Base64.DEFAULT);
			org.abstractj.kalium.a.b fileKeyPair = new org.abstractj.kalium.a.b( );
			String file_name = org.abstractj.kalium.b.a.b.a(crypto.encryptSecret(nonce, fileKeyPair.a(seed.getBytes()), fileName64.getBytes( )));
			String file_length = org.abstractj.kalium.b.a.b.a(crypto.encryptSecret(nonce, fileKeyPair.a(seed.getBytes()), fileLength.getBytes( )));
			String file_hash = org.abstractj.kalium.b.a.b.a(crypto.encryptSecret(nonce, fileKeyPair.a(seed.getBytes()), fileHash.getBytes( )));
			String file_key = org.abstractj.kalium.b.a.b.a(crypto.encryptSecret(nonce, fileKeyPair.a(seed.getBytes()), fileKey.getBytes( )));

			JSONObject json = new JSONObject( );
			json.put("sid", sid);
			json.put("from", fromId);
			json.put("file.uuid", fileUuid);
			json.put("file.name", file_name);
			json.put("file.length", file_length);
			json.put("file.hash", file_hash);
			json.put("file.key", file_key);
			json.put("file.nonce", fileNonce);

			byte[] rnd = MessageCrypto.nextNonce();
			List<byte[]> buffers = new ArrayList<byte[]>( );
			buffers.add(json.toString().getBytes());

			Pair<String, List<String>> pair = crypto.encryptForServer(rnd, buffers);
			args.put("rnd", new String(rnd)); // rnd
			args.put("key", pair.first); // key
			args.put( "version", apiVersion );

			String	body = pair.second.get( 0 );

			String url = "/v3/fs/accept/" + userId;
			String md5 = ApiHttp.HttpClient.postBody(url, args, body);

			return isAccepted(md5);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public final boolean refuseMaskRoomPull(String sessionId, String roomId, String nick, String peerId, a session, String subject) {
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}

		try {
			ContentValues args = new ContentValues();
			JSONObject json = new JSONObject( );
			json.put( "name", org.abstractj.kalium.b.a.b.a(nick.getBytes( )) );
			json.put( "message", org.abstractj.kalium.b.a.b.a(subject.getBytes( )) );

			List<byte[]> buffers = new ArrayList<byte[]>( );
			buffers.add( json.toString( ).getBytes( ) );
			byte[] nonce = MessageCrypto.nextNonce();
			Pair<String, List<String>> pair = crypto.encryptWithKeyPair(nonce, session.a( ).a( ), session.b( ).a( ), buffers);

			{
				JSONObject msg = new JSONObject( );
				msg.put( "sid", getSessionId( ) );
				msg.put( "roomid", roomId );
				msg.put( "peerid", peerId );
				msg.put( "to", sessionId );
				msg.put( "msg.nonce", new String(nonce) );
				msg.put( "msg.key", pair.first ); // key
				msg.put( "msg", pair.second.get( 0 ) );

				byte[] rnd = MessageCrypto.nextNonce();

				List<byte[]> buffers2 = new ArrayList<byte[]>( );
				buffers2.add( msg.toString( ).getBytes( ) );
				Pair<String, List<String>> pair2 = crypto.encryptForServer(rnd, buffers2);
				args.put("rnd", new String(rnd)); // rnd
				args.put("key", pair2.first); // key
				args.put( "version", apiVersion );

				String	body = pair2.second.get( 0 );
				String url = "/v3/maskroom/pull/refuse/" + userId;
				String	md5 = ApiHttp.HttpClient.postBody(url, args, body);
				return isAccepted(md5);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean renameFile(String roomId, String uuid, String fileName, String peerId, a session, String keyHash, int roomType) {
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}

		try {
			ContentValues args = new ContentValues();
			String sid = getSessionId();

			String name = Base64.encodeToString(fileName.getBytes( ),
					Base64.DEFAULT);

			byte[] nonce = peerId.getBytes( );

			byte[] sharedKey;

			sharedKey = crypto.decryptWithKeyPair(nonce, session.a( ).a( ), session.b( ).a( ), Base64.decode(keyHash, Base64.DEFAULT));

			name = Base64.encodeToString(crypto.encryptSecret(nonce, sharedKey, name.getBytes( )), Base64.DEFAULT);

			JSONObject json = new JSONObject();
			json.put("sid", sid);
			json.put("roomid", roomId);
			json.put("file.uuid", uuid);
			json.put("file.name", name);

			byte[] rnd = MessageCrypto.nextNonce();
			List<byte[]> buffers = new ArrayList<byte[]>( );
			buffers.add(json.toString().getBytes());

			Pair<String, List<String>> pair = crypto.encryptForServer(rnd, buffers);

			args.put("rnd", new String(rnd)); // rnd
			args.put("key", pair.first); // key
			args.put( "version", apiVersion );

			String url;
			String	body = pair.second.get( 0 );

			switch (roomType) {
			case 300000:
				url = "/v3/fs/room/rename/" + userId;
				break;
			case 300001:
				url = "/v3/fs/maskroom/rename/" + userId;
				break;
			default:
				url = "/v3/fs/room/rename/" + userId;
				break;
			}

			String md5 = ApiHttp.HttpClient.postBody(url, args, body);

			return isAccepted(md5);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public final boolean renameRoom(String roomId, String subject, a session, int act) throws JSONException {
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}

		ContentValues args = new ContentValues( );

		List<byte[]> buffers = new ArrayList<byte[]>( );
		buffers.add( subject.getBytes( ) );
		byte[] nonce = MessageCrypto.nextNonce();
		Pair<String, List<String>> keyPair = crypto.encryptWithKeyPair(nonce, session.a( ).a( ), session.b( ).a( ), buffers);

		JSONObject json = new JSONObject( );
		json.put( "sid", getSessionId( ) );
		json.put( "roomid", roomId );
		json.put("subject.nonce", new String(nonce));
		json.put( "subject.key", keyPair.first );
		json.put( "subject", keyPair.second.get( 0 ) );


		byte[] rnd = MessageCrypto.nextNonce();
		List<byte[]> buffers2 = new ArrayList<byte[]>( );
		buffers2.add( json.toString( ).getBytes( ) );
		Pair<String, List<String>> pair = crypto.encryptForServer(rnd, buffers2);
		args.put("rnd", new String(rnd)); // rnd
		args.put("key", pair.first); // key
		args.put( "version", apiVersion );

		String	url;
		String	body = pair.second.get( 0 );
		switch (act) {
		case 300000:
			url = "/v3/room/rename/" + userId;
			break;
		case 300001:
			url = "/v3/maskroom/rename/" + userId;
			break;
		default:
			url = "/v3/room/rename/" + userId;
			break;
		}

		try {
			String	md5 = ApiHttp.HttpClient.postBody(url, args, body);
			return isAccepted(md5);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public final boolean agreeMaskRoomPull(String roomId, String peerId, a session, String subject) {
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}

		Pair<?, org.abstractj.kalium.c.c> remotePair = peerKeys.get(peerId);
		if (remotePair == null) {
			remotePair = fetchPeerKey(peerId);
			if (remotePair == null) {
				return false;
			}
			peerKeys.put(peerId, remotePair);
		}

		try {
			ContentValues args = new ContentValues();
			JSONObject json = new JSONObject( );
			json.put("subject", org.abstractj.kalium.b.a.b.a(subject.getBytes( )));
			json.put("public", org.abstractj.kalium.b.a.b.a(session.a( ).a( )));
			json.put("private", org.abstractj.kalium.b.a.b.a(session.b( ).a( )));

			List<byte[]> buffers = new ArrayList<byte[]>( );
			buffers.add(json.toString().getBytes());
			byte[] nonce = MessageCrypto.nextNonce();

			Pair<String, List<String>> pair = crypto.encryptWithPublicKey(nonce, remotePair.second.a(), buffers);
			JSONObject msg = new JSONObject( );
			msg.put( "sid", getSessionId( ) );
			msg.put( "roomid", roomId );
			msg.put( "peerid", peerId );
			msg.put("msg.nonce", new String(nonce));
			msg.put("msg.key", pair.first); // key
			msg.put("msg", pair.second.get(0));

			byte[] rnd = MessageCrypto.nextNonce();

			List<byte[]> buffers2 = new ArrayList<byte[]>( );
			buffers2.add( msg.toString( ).getBytes( ) );
			Pair<String, List<String>> pair2 = crypto.encryptForServer(rnd, buffers2);

			args.put("rnd", new String(rnd)); // rnd
			args.put("key", pair2.first); // key
			args.put( "version", apiVersion );

			String	body = pair2.second.get( 0 );
			String url = "/v3/maskroom/pull/agree/" + userId;
			String	md5 = ApiHttp.HttpClient.postBody(url, args, body);
			Log.d( TAG, "==json==" + md5 );
			return isAccepted(md5);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public final boolean editNotice(String roomId, String uuid, a session, String content, int roomType) {
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}

		try {
			ContentValues args = new ContentValues();

			List<byte[]> buffers = new ArrayList<byte[]>( );
			buffers.add( content.getBytes( ) );
			byte[] nonce = MessageCrypto.nextNonce();
			Pair<String, List<String>> pair = crypto.encryptWithKeyPair(nonce, session.a( ).a( ), session.b( ).a( ), buffers);

			JSONObject json = new JSONObject( );
			json.put( "sid", getSessionId( ) );
			json.put( "roomid", roomId );
			json.put("notice.uuid", uuid);
			json.put("notice.nonce", new String(nonce));
			json.put("notice.key", pair.first); // key
			json.put("notice.content", pair.second.get(0));

			byte[] rnd = MessageCrypto.nextNonce();
			List<byte[]> buffers2 = new ArrayList<byte[]>( );
			buffers2.add( json.toString( ).getBytes( ) );
			Pair<String, List<String>> pair2 = crypto.encryptForServer(rnd, buffers2);

			args.put("rnd", new String(rnd)); // rnd
			args.put("key", pair2.first); // key
			args.put( "version", apiVersion );

			String url;
			String	body = pair2.second.get( 0 );
			switch (roomType) {
			case 300000:
				url = "/v3/room/notice/edit/" + userId;
				break;
			case 300001:
				url = "/v3/maskroom/notice/edit/" + userId;
				break;
			default:
				url = "/v3/room/notice/edit/" + userId;
				break;
			}
			String	md5 = ApiHttp.HttpClient.postBody(url, args, body);

			return isAccepted(md5);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public final boolean updateBusinessCard(ProfileRecord profile) {
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}

		try {
			ContentValues args = new ContentValues();

			JSONObject json = new JSONObject( );
			json.put( "sid", getSessionId( ) );
			json.put("icon", profile.getImage2( ));
			json.put( "nickname", base64Encode(profile.getAuthor( )));
			json.put( "name", base64Encode(profile.getSubtitle( )) );
			json.put( "mobile", base64Encode(profile.getImage( )) );
			json.put( "introduce", base64Encode(profile.getImage2( )) );
			json.put( "company", base64Encode(profile.getSummary( )) );
			json.put( "address", base64Encode(profile.getSource( )) );
			json.put( "qq", base64Encode(profile.getTag( )) );
			json.put( "phone", base64Encode(profile.getLabel( )) );
			json.put( "fax", base64Encode(profile.getDetail( )) );
			json.put( "mail", base64Encode(profile.getNote( )) );

			byte[] rnd = MessageCrypto.nextNonce();
			List<byte[]> buffers = new ArrayList<byte[]>( );
			buffers.add( json.toString( ).getBytes( ) );
			Pair<String, List<String>> pair = crypto.encryptForServer(rnd, buffers);
			args.put("rnd", new String(rnd)); // rnd
			args.put("key", pair.first); // key
			args.put( "version", apiVersion );




			String	body = pair.second.get( 0 );
			String url = "/v3/bscard/update/" + userId;
			String md5 = ApiHttp.HttpClient.postBody(url, args, body);

			return isAccepted(md5);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public final byte[] encryptForPeer(String peerid,
									   byte[] buffer,
									   String nonce,
									   String key) {
		Pair<?, org.abstractj.kalium.c.c> remotePair = peerKeys.get(peerid);
		if (remotePair == null) {
			remotePair = fetchPeerKey(peerid);
			if (remotePair == null) {
				return null;
			} else {
				peerKeys.put(peerid, remotePair);
			}
		}

		return crypto.cryptWithPeerKey(buffer, remotePair.second.a(), nonce, key);
	}

	public final String requestUploadAuth(String suffix, String fileUuid, String range) {
		String auth = null;
		if (TextUtils.isEmpty(getSessionId())) {
			return auth;
		}

		try {
			ContentValues args = new ContentValues( );

			JSONObject json = new JSONObject( );
			json.put("sid", getSessionId());
			json.put("file.request", suffix);
			json.put("file.uuid", fileUuid );
			json.put("file.extra", range);

			byte[] rnd = MessageCrypto.nextNonce();
			List<byte[]> buffers = new ArrayList<byte[]>( );
			buffers.add( json.toString( ).getBytes( ) );
			Pair<String, List<String>> pair = crypto.encryptForServer(rnd, buffers);
			args.put("rnd", new String(rnd)); // rnd
			args.put("key", pair.first); // key
			args.put( "version", apiVersion );

			String	body = pair.second.get( 0 );
			String url = "/v3/fs/upload/" + userId;
			String	data = ApiHttp.HttpClient.postBody(url, args, body);

			JSONObject result = decodeSystemMessage(data);
			String type = result.getString("type");
			if ("ossauth".equals(type)) {
				auth = result.getString("auth");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return auth;
	}

	// Only SystemMessage replies carry an encrypted payload; anything else yields null.
	public final JSONObject decodeSystemMessage( String src ) {
		JSONObject result = null;

		try {
			JSONObject json = new JSONObject( src );
			String type = json.getString( "type" );
			if ("SystemMessage".equals(type)) {
				String nonce = json.getString("server.nonce");
				String key = json.getString("server.key");
				String msg = json.getString("server.msg");
				if (checkNonce(nonce)) {
					String message = new String(crypto.decryptFromServer(nonce.getBytes(), key, msg));
					result = new JSONObject(message);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public JSONObject setNoticeZan(String roomId, String noticeUuid, int roomType) {
		JSONObject result = null;

		if (TextUtils.isEmpty(getSessionId())) {
			return result;
		}

		try {
			ContentValues args = new ContentValues();
			
			JSONObject json = new JSONObject( );
			json.put( "sid", getSessionId( ) );
			json.put( "roomid", roomId );
			json.put("notice.uuid", noticeUuid);

			byte[] rnd = MessageCrypto.nextNonce();
			List<byte[]> buffers2 = new ArrayList<byte[]>( );
			buffers2.add( json.toString( ).getBytes( ) );
			Pair<String, List<String>> pair = crypto.encryptForServer(rnd, buffers2);

			args.put("rnd", new String(rnd)); // rnd
			args.put("key", pair.first); // key
			args.put( "version", apiVersion );

			String url;
			String	body = pair.second.get( 0 );
			switch (roomType) {
			case 300000:
				url = "/v3/room/notice/zan/set/" + userId;
				break;
			case 300001:
				url = "/v3/maskroom/notice/zan/set/" + userId;
				break;
			default:
				url = "/v3/room/notice/zan/set/" + userId;
				break;
			}
			String	md5 = ApiHttp.HttpClient.postBody(url, args, body);
			result = decodeSystemMessage(md5);
			String type = result.getString("type");
			if ("DoVote".equals(type)) {
			} else {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	public final JSONObject getLastNotice(String roomId, String nStart, String nEnd, int roomType) {
		JSONObject result = null;

		if (TextUtils.isEmpty(getSessionId())) {
			return result;
		}

		try {
			ContentValues args = new ContentValues();
			JSONObject json = new JSONObject( );
			json.put( "sid", getSessionId( ) );
			json.put( "roomid", roomId );
			json.put("start", nStart);
			json.put("stop", nEnd);

			byte[] rnd = MessageCrypto.nextNonce();
			List<byte[]> buffers2 = new ArrayList<byte[]>( );
			buffers2.add( json.toString( ).getBytes( ) );
			Pair<String, List<String>> pair = crypto.encryptForServer(rnd, buffers2);

			args.put("rnd", new String(rnd)); // rnd
			args.put("key", pair.first); // key
			args.put( "version", apiVersion );

			String url;
			String	body = pair.second.get( 0 );
			switch (roomType) {
			case 300000:
				url = "/v3/room/notice/range/" + userId;
				break;
			case 300001:
				url = "/v3/maskroom/notice/range/" + userId;
				break;
			default:
				url = "/v3/room/notice/range/" + userId;
				break;
			}
			String	md5 = ApiHttp.HttpClient.postBody(url, args, body);
			result = decodeSystemMessage(md5);
			Log.d(TAG, "getLastNotice result is " + result.toString());
			String type = result.getString("type");
			if ("NoticeList".equals(type)) {
			} else {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	//	编辑答案 /v3/room/question/answer/edit/{uid}
	public final JSONObject editQuestionAnswer(String roomId, String answerUuid, String questionUuid, String answer, a session, int roomType) {
		JSONObject result = null;

		if (TextUtils.isEmpty(getSessionId())) {
			return result;
		}

		try {
			ContentValues args = new ContentValues( );
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> buffers = new ArrayList<byte[]>( );
			buffers.add( answer.getBytes( ) );

			Pair<String, List<String>> pair = crypto.encryptWithKeyPair(nonce, session.a( ).a( ), session.b( ).a( ), buffers);

			JSONObject json = new JSONObject( );
			json.put( "sid", getSessionId( ) );
			json.put( "roomid", roomId );
			json.put("question.uuid", questionUuid);
			json.put( "answer.uuid", answerUuid );
			json.put("answer.nonce", new String(nonce));
			json.put( "answer.key", pair.first );
			json.put( "answer.content", pair.second.get( 0 ) );

			byte[] rnd = MessageCrypto.nextNonce();
			List<byte[]> buffers2 = new ArrayList<byte[]>( );
			buffers2.add( json.toString( ).getBytes( ) );
			Pair<String, List<String>> pair2 = crypto.encryptForServer(rnd, buffers2);

			args.put("rnd", new String(rnd)); // rnd
			args.put("key", pair2.first); // key
			args.put( "version", apiVersion );

			String url;
			String	body = pair2.second.get( 0 );
			switch (roomType) {
			case 300000:
				url = "/v3/room/question/answer/edit/" + userId;
				break;
			case 300001:
				url = "/v3/maskroom/question/answer/edit/" + userId;
				break;
			default:
				url = "/v3/room/question/answer/edit/" + userId;
				break;
			}
			String	md5 = ApiHttp.HttpClient.postBody(url, args, body);
			result = decodeSystemMessage(md5);
			String type = result.getString("type");
			if ("AnswerUpdate".equals(type)) {
			} else {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	//	添加答案/v3/room/question/answer/add/{uid}
	public final JSONObject addQuestionAnswer(String roomId, String questionUuid, String answer, a session, int roomType) throws JSONException {
		JSONObject result = null;

		if (TextUtils.isEmpty(getSessionId())) {
			return result;
		}

		ContentValues args = new ContentValues( );
		byte[] nonce = MessageCrypto.nextNonce();
		List<byte[]> buffers = new ArrayList<byte[]>( );
		buffers.add( answer.getBytes( ) );

		Pair<String, List<String>> pair = crypto.encryptWithKeyPair(nonce, session.a( ).a( ), session.b( ).a( ), buffers);

		JSONObject json = new JSONObject( );
		json.put( "sid", getSessionId( ) );
		json.put( "roomid", roomId );
		json.put( "question.uuid", questionUuid );
		json.put("answer.nonce", new String(nonce));
		json.put("answer.key", pair.first);
		json.put("answer.content", pair.second.get(0));

		byte[] rnd = MessageCrypto.nextNonce();
		List<byte[]> buffers2 = new ArrayList<byte[]>( );
		buffers2.add( json.toString( ).getBytes( ) );
		Pair<String, List<String>> pair2 = crypto.encryptForServer(rnd, buffers2);

		args.put("rnd", new String(rnd)); // rnd
		args.put("key", pair2.first); // key
		args.put( "version", apiVersion );

		String url;
		String	body = pair2.second.get( 0 );
		switch (roomType) {
		case 300000:
			url = "/v3/room/question/answer/add/" + userId;
			break;
		case 300001:
			url = "/v3/maskroom/question/answer/add/" + userId;
			break;
		default:
			url = "/v3/room/question/answer/add/" + userId;
			break;
		}

		try {
			String	md5 = ApiHttp.HttpClient.postBody(url, args, body);
			result = decodeSystemMessage(md5);
			String type = result.getString("type");
			if ("AnswerAdd".equals(type)) {
			} else {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	public final boolean isRoomMember(String roomId, int roomType) {
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}

		try {
			String sid = getSessionId();
			ContentValues args = new ContentValues( );
			JSONObject json = new JSONObject( );
			json.put( "sid", sid );
			json.put( "roomid", roomId );

			byte[] rnd = MessageCrypto.nextNonce();
			List<byte[]> buffers = new ArrayList<byte[]>( );
			buffers.add( json.toString( ).getBytes( ) );
			Pair<String, List<String>> pair = crypto.encryptForServer(rnd, buffers);
			args.put("rnd", new String(rnd)); // rnd
			args.put("key", pair.first); // key
			args.put( "version", apiVersion );

			String url = "";
			String	body = pair.second.get( 0 );
			switch (roomType) {
			case 300000:
				url = "/v3/room/ismember/" + userId;
				break;
			case 300001:
				url = "/v3/maskroom/ismember/" + userId;
				break;
			}
			String md5 = ApiHttp.HttpClient.postBody(url, args, body);
			JSONObject result = decodeSystemMessage(md5);
			String type = result.getString("type");
			if ("IsRoomMember".equals(type) || "IsMaskoomMember".equals(type)) {
				return result.getBoolean("member");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
