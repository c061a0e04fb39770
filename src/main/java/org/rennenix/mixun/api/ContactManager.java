/*
 * Fetches contact profiles and head images from the server and writes them into the local contact
 * store and the user profile. Profile lookups go through the service manager's friend-info call
 * and parseContactList, which Base64-decodes each field into a ProfileRecord. fetchPeerInfo
 * narrows that list to a single record. Head images are downloaded over HTTP by fetchHeadBitmap,
 * then saved to a cache path derived from the record's image value and put in the in-memory bitmap
 * cache. When no friends are stored locally, recoverContacts rebuilds the friend table from the
 * server list that parseContactData reads.
 */
package org.rennenix.mixun.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.rennenix.mixun.api.http.ServerAddress;
import org.rennenix.mixun.crash.ReportException;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.MaskInfo;
import org.rennenix.mixun.data.model.ProfileRecord;
import org.rennenix.mixun.transfer.CloudStorage;
import org.rennenix.mixun.util.BitmapUtils;
import org.rennenix.mixun.util.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**网络联系人批量查询与更新*/
public class ContactManager {

	protected static final String TAG = ContactManager.class.getSimpleName();

	/**
	 * Package-private, so callers get the single instance held by ContactManagerHolder rather than
	 * creating their own.
	 */
	ContactManager() {
	}

	/**
	 * The holder class is initialized on the first call, so the instance is created lazily, and
	 * JVM class initialization creates it only once even across threads.
	 */
	public static ContactManager getInstance(){
		return ContactManagerHolder.INSTANCE;
	}

	/**获取头像，higher 为 true 时获取大图*/
	public Bitmap fetchHeadBitmap(String peerId, boolean higher) {
		String thumbnailUrl = ServerAddress.of("http://images.example/heads/" + peerId + ".png");
		String url = thumbnailUrl;
		// higher selects the bigheads path instead of the heads path for the same peer id.
		if (higher) url = ServerAddress.of("http://images.example/bigheads/" + peerId + ".png");

		Bitmap bitmap = null;

		try {
			URL BMurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) BMurl.openConnection();
			try {
				conn.setDoInput(true);  
				conn.connect();  
				InputStream is = conn.getInputStream();  
				try {
					// decodeStream yields null when the bytes are not a decodable image, so a null
					// result can mean either bad data or a network error.
					bitmap = BitmapFactory.decodeStream(is);  
				} finally {
					is.close();
				}
			} finally {
				// This runs after the stream is closed, so the connection is released on both
				// success and error.
				conn.disconnect();
			}

		} catch (MalformedURLException e) {
			// URL and I/O failures are only printed, and the method then returns null, so callers
			// must treat null as no image.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  

		return bitmap;
	}


	/**根据 id 获取头像*/
	public Bitmap fetchHeadBitmapById(int id) {
		
		// The numeric id is looked up as a string uuid; without a stored MaskInfo there is no
		// image name to request.
		MaskInfo exist = DatabaseManager.getHeadStore().findByUuid(String.valueOf(id));
		if (exist == null)
			return null;
		
		String fullPath = ServerAddress.of("http://static.example/heads/" + exist.maskHead + ".png");

		Bitmap bitmap = null;

		try {
			URL BMurl = new URL(fullPath);
			HttpURLConnection conn = (HttpURLConnection) BMurl.openConnection();
			try {
				conn.setDoInput(true);  
				conn.connect();  
				InputStream is = conn.getInputStream();  
				try {
					bitmap = BitmapFactory.decodeStream(is);  
				} finally {
					is.close();
				}
			} finally {
				conn.disconnect();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  

		return bitmap;
	}
	
	/**Base64 解码字段，失败时返回空串*/
	private String decodeField(String base64) {
		// Null or empty input returns an empty string at once, so no decoded field is ever null.
		if(TextUtils.isEmpty(base64))
			return "";

		try {
			// For example "YWJj" decodes to "abc"; the bytes become a String in the platform
			// default charset.
			return new String(Base64.decode(base64.getBytes(), Base64.DEFAULT));
		} catch (IllegalArgumentException e) {
			// Malformed Base64 makes decode throw IllegalArgumentException; that and any other
			// failure give an empty field instead of aborting the whole list.
			return "";
		} catch (Exception e) {
			return "";
		}			
	}
	
	/**获取联系人信息*/
	public List fetchContacts(String... peerIds) {
		JSONObject contactIds;
		
		try {
			// A null response, a ReportException and a JSONException while parsing all end as a
			// null return, so callers cannot tell them apart.
			contactIds = AppController.getServiceManager().getFriendInfo(peerIds);
			if (contactIds == null)
				return null;
		} catch (ReportException e) {
			e.printStackTrace();
			return null;
		}
		
		try {
			return parseContactList(contactIds);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**上传头像和个人信息*/
	public boolean uploadPeerInfo(String name, String signature, String thumbnail, String bitmap) {
		
		// Only the name, signature and large-image value go into the server record; thumbnail is
		// used only for the local cache path below.
		ProfileRecord record = new ProfileRecord();
		record.setSubtitle(name);
		record.setLabel(signature);  //手机号码
		record.setImage(bitmap);
		
		try {
			boolean success = AppController.getServiceManager().updateBusinessCard(record);
			// If the server rejects the card, no image upload is attempted.
			if (!success) return false;
		} catch (ReportException e) {
			e.printStackTrace();
			return false;
		}
		
		Logger.info(TAG, "upload peer info success...");
		
		boolean statusFlag = true;
		
		final String thumbPath = Preferences.getHeadCachePath(thumbnail);
		final String localPath = Preferences.getHeadCachePath(bitmap);
		CloudStorage storage = new CloudStorage();
		try {
			// Each initIconBucket call comes before the upload it prepares: false for the small
			// head, true for the big head.
			storage.initIconBucket(false);
			storage.uploadHead(DatabaseManager.getUserId(), thumbPath);
			storage.initIconBucket(true);
			storage.uploadBigHead(DatabaseManager.getUserId(), localPath);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "upload icon failed...");
			// An upload failure returns false even though the server profile was already updated.
			statusFlag = false;
		}

		return statusFlag;
	}

	private List parseContactList(JSONObject contact)
			throws JSONException {
		List<ProfileRecord> queryResult = new LinkedList<ProfileRecord>();
		
		// getJSONArray throws JSONException when "list" is missing, which aborts the parse and is
		// caught by the callers.
		JSONArray contactIds = contact.getJSONArray("list");
		int length = contactIds.length();
		for (int i = 0; i < length; i++) {
			JSONObject contactObj = contactIds.getJSONObject(i);
			String thumbnail = contactObj.getString("icon") == null ? 
					"" : contactObj.getString("icon");
					
			// Empty or malformed values become empty strings through decodeField, but a missing
			// key still throws from getString.
			String name = decodeField(contactObj.getString("name"));
			String nickname = decodeField(contactObj.getString("nickname"));
			String introduce = decodeField(contactObj.getString("introduce"));
			String phone = decodeField(contactObj.getString("phone"));
			String company = decodeField(contactObj.getString("company"));
			String mobile = decodeField(contactObj.getString("mobile"));
			String address = decodeField(contactObj.getString("address"));
			String qq = decodeField(contactObj.getString("qq"));
			String fax = decodeField(contactObj.getString("fax"));
			String mail = decodeField(contactObj.getString("mail"));

			ProfileRecord record = new ProfileRecord();
			record.setSubtitle(name);
			record.setAuthor(nickname);
			record.setLabel(phone);
			record.setNote(mail);
			record.setTag(qq);
			record.setDetail(fax);
			record.setImage(mobile);
			record.setSource(address);
			record.setSummary(company);
			record.setImage(introduce);
			// Of the three setImage calls, this icon value is the one kept, and refreshPeer and
			// refreshMyInfo read it back as the head hash.
			record.setImage(thumbnail);

			queryResult.add(record);
		}

		return queryResult;
	}

	public ProfileRecord fetchPeerInfo(String peerId) {
		JSONObject contactIds;
		try {
			contactIds = AppController.getServiceManager().getFriendInfo(peerId);
			if (contactIds == null) return null;
		} catch (ReportException e) {
			e.printStackTrace();
			return null;
		}
	
		try {
			List<ProfileRecord> contacts = parseContactList(contactIds);
			// Anything other than exactly one record, including an empty list, counts as no
			// answer.
			if (contacts.size() != 1)
				return null;

			return contacts.get(0);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return null;
	}

	/**联系人恢复
	 * @see #parseContactData*/
	public void recoverContacts() {
		List<Contact> contacts = null;
		//已经恢复联系人
		if (DatabaseManager.getContactStore().countFriends() > 0) {
			for (Contact contact : (List<Contact>) DatabaseManager.getContactStore().getFriends()) {
				if (TextUtils.isEmpty(contact.pinyin)) {
					DatabaseManager.getContactStore().saveAndNotify(contact);
				}
			}
		}else {
			//本地无联系人时从服务器恢复
			try {
				contacts = parseContactData();
			} catch (ReportException e1) {
				// A ReportException leaves contacts null, so nothing is restored.
				e1.printStackTrace();
			}

			if (contacts != null && contacts.size() != 0) {
				Logger.info(TAG, "recovery contacts, size = " + contacts.size());
				
				//联系人数据入库
				SQLiteDatabase db = DatabaseManager.getPeerDb().getDatabase();
				// All writes share one transaction; if anything throws before
				// setTransactionSuccessful, endTransaction rolls every write back.
				db.beginTransaction();
				try {

				//过滤 999998、999999
				Iterator<Contact> iterator = contacts.iterator();
				while (iterator.hasNext()) {
					Contact contact = iterator.next();
					Contact first = new Contact();
					first.peerId = "999998";
					Contact second = new Contact();
					second.peerId = "999999";
					// Removal relies on Contact.equals matching these bare contacts, which carry
					// only a peer id.
					if (contact.equals(first) || contact.equals(second)) {
						iterator.remove();
					}
				}

				// The array is built after filtering, so index ind in peerIds, contacts and the
				// returned profiles refers to the same peer.
				String[] peerIds = new String[contacts.size()];
				for (int ind = 0; ind < contacts.size(); ind++) {
					peerIds[ind] = contacts.get(ind).peerId;
				}
				//获取联系人信息
				List<ProfileRecord> profiles = AppController.getNetworkManager().fetchContacts(peerIds);

				// Pairing is by position: peerIds ["100","200"] expects profile 0 for 100 and
				// profile 1 for 200; a null profile list saves nothing, yet the transaction still
				// commits.
				for (int ind = 0, iSize = profiles == null ? 0 : profiles.size(); ind < iSize; ind++) {
					Contact contact = contacts.get(ind);
					ProfileRecord profile = profiles.get(ind);
					// Only the user name comes from the profile; remark, phone and headHash come
					// from parseContactData.
					contact.userName = profile.getSubtitle();
					DatabaseManager.getContactStore().saveAndNotify(contact);
				}

				db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				Logger.info(TAG, "recovery contacts, download contacts success...");
			}
		}
	}

	/**解析联系人数据，跳过自己*/
	public List parseContactData() {
		List<Contact> contacts = new LinkedList<Contact>();

		//下载联系人字符串
		String data = AppController.getServiceManager().getFriendsList();
		if (!TextUtils.isEmpty(data)) {
			Logger.info(TAG, "contact data : " + data);
			// Entries are separated by '|' and fields by ',': peer id, Base64 remark, phone, with
			// "_" meaning empty.
			String[] allCates = data.split("\\|");
			if (data.indexOf('|') == -1) {
				allCates = new String[] {data};
			}

			String myPeerId = DatabaseManager.getUserId();

			// For "100,_,123|200" the first entry gives id 100, empty remark and phone 123; the
			// second lacks fields 1 and 2, so both out-of-bounds catches set empty strings.
			for (String cate: allCates) {
				String[] pinyinCate = cate.split(",");

				// The user's own id is skipped, so they never appear as their own friend.
				if (myPeerId.equals(pinyinCate[0]))
					continue;

				Contact contact = new Contact();
				contact.peerId = pinyinCate[0];
				//本地存在该联系人，保留头像
				Contact exist = DatabaseManager.getContactStore().getByPeerId(pinyinCate[0]);
				if (exist != null) {
					// Only headHash is carried over from an existing row; the other fields come
					// from the server list.
					contact.headHash = exist.headHash;
				}
				try {
					contact.remark = "_".equals(pinyinCate[1]) ? "" :
									new String(Base64.decode(pinyinCate[1].getBytes(), Base64.DEFAULT));
				} catch (ArrayIndexOutOfBoundsException e) {
					contact.remark = "";
				}
				Logger.debug(TAG, "remark==" + contact.remark);

				try {
					contact.phone = "_".equals(pinyinCate[2]) ? "" : pinyinCate[2];
				} catch (ArrayIndexOutOfBoundsException e) {
					contact.phone = "";
				}
				contact.isFriend = true;
				contacts.add(contact);
			}
		}

		return contacts;
	}

	/**获取并更新好友信息*/
	public boolean refreshPeer(String peerId) {
		boolean isFriend;

		try {
			// Friend status is read first; a failure here ends the refresh before the profile is
			// requested.
			isFriend = AppController.getServiceManager().isFriend(peerId);
		} catch (ReportException e) {
			e.printStackTrace();
			return false;
		}

		//请求对方的个人信息
		ProfileRecord record = fetchPeerInfo(peerId);

		if (record == null)
			return false;

		Contact contact = DatabaseManager.getContactStore().getByPeerId(peerId);
		if (contact == null) {
			contact = new Contact();
			contact.peerId = peerId;
		}

		contact.isFriend = isFriend;

		contact.userName = record.getSubtitle();
		// A phone already stored locally takes precedence over the profile's label.
		if (TextUtils.isEmpty(contact.phone)) {
			contact.phone = record.getLabel();
		}

		String oldHeadHash = contact.headHash;
		String newHeadHash = record.getImage();
		Logger.debug(TAG, "oldHeadHash = " + oldHeadHash);
		Logger.debug(TAG, "newHeadHash = " + newHeadHash);
		
		// The small head is downloaded only when the new hash has no cached file, and the old file
		// is deleted only after a download succeeds.
		if(!BitmapUtils.hasCachedImage(newHeadHash)){
			Bitmap temp = fetchHeadBitmap(contact.peerId, false);
			if (temp != null) {
				File oldFile =new File(Preferences.getHeadCachePath(contact.headHash));
				if (oldFile.exists())
					oldFile.delete();
				
				Logger.info(TAG, "get peer info success...");
				BitmapUtils.saveBitmap(temp, Preferences.getHeadCachePath(newHeadHash));
				BitmapFileCache.getInstance().put(newHeadHash, temp);
			}
		}
		// headHash is updated even when the download failed.
		contact.headHash = record.getImage();

		DatabaseManager.getContactStore().saveAndNotify(contact);
		
		return true;
	}
	/**获取我的信息*/
	public boolean refreshMyInfo(){
		Logger.debug(TAG, "get my info from server.");
		ProfileRecord record = fetchPeerInfo(DatabaseManager.getUserId());
		if(record == null) return false;
		// The small head is saved under the record's image value, the same key used for the memory
		// cache below.
		String bitmapPath = Preferences.getHeadCachePath(record.getImage());
		Bitmap bitmap = fetchHeadBitmap(DatabaseManager.getUserId(), false);
		// Each early false leaves the profile untouched, though a small head already saved to disk
		// stays there.
		if(bitmap == null) return false;
		BitmapUtils.saveBitmap(bitmap, bitmapPath);
		//原图
		Bitmap bigBitmap = fetchHeadBitmap(DatabaseManager.getUserId(), true);
		if(bigBitmap == null) return false;
		// The path returned by scaleAndStore, not a hash, is what gets stored as the big head
		// value.
		bitmapPath = BitmapUtils.scaleAndStore(bigBitmap, true);
		
		// Profile fields are written only after both downloads succeed, then persisted together by
		// save().
		DatabaseManager.getProfile().setPhone(record.getLabel());
		DatabaseManager.getProfile().setUsername(record.getSubtitle());
		DatabaseManager.getProfile().setHeadHash(record.getImage());
		DatabaseManager.getProfile().setBigHeadHash(bitmapPath);
		DatabaseManager.getProfile().save();
		BitmapFileCache.getInstance().put(record.getImage(), bitmap);
		return true;
	}

}
