/*
 * Holds the signed-in user's profile and a set of lazily opened per-account databases in static
 * fields, and hands out the DAO singletons that work on top of them. loadProfile reads the profile
 * through UserProfile.load, stores it, then calls each database getter in turn and finally marks
 * the state loaded; ensureLoaded calls it only when no profile is held yet. Each database getter
 * opens its database on first use, after openProfile has made sure a profile exists, and most of
 * them pass getAccountId to getInstance. unload resets the profile, the cached access token and
 * the loaded flag, then releases and nulls the database handles it finds open, so a later getter
 * or loadProfile call opens them again.
 */
package org.rennenix.mixun.config;

import android.text.TextUtils;
import android.util.Log;

import net.sqlcipher.database.SQLiteException;

import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.dao.AnswerDao;
import org.rennenix.mixun.dao.CloudFileDao;
import org.rennenix.mixun.dao.RoomCloudFileDao;
import org.rennenix.mixun.dao.ConfigDao;
import org.rennenix.mixun.dao.FileExtraDao;
import org.rennenix.mixun.dao.HeadDao;
import org.rennenix.mixun.dao.MessageDao;
import org.rennenix.mixun.dao.NewFriendDao;
import org.rennenix.mixun.dao.NoticeDao;
import org.rennenix.mixun.dao.PeerDao;
import org.rennenix.mixun.dao.QuestionDao;
import org.rennenix.mixun.dao.QuestionTagDao;
import org.rennenix.mixun.dao.RoomDao;
import org.rennenix.mixun.dao.RoomMessageDao;
import org.rennenix.mixun.dao.SessionDao;
import org.rennenix.mixun.dao.SysMessageDao;
import org.rennenix.mixun.data.model.SysMessage;
import org.rennenix.mixun.database.CloudFileDatabase;
import org.rennenix.mixun.database.ConfigDatabase;
import org.rennenix.mixun.database.ContactDatabase;
import org.rennenix.mixun.database.ContentDatabase;
import org.rennenix.mixun.database.HeadDatabase;
import org.rennenix.mixun.database.MessageDatabase;
import org.rennenix.mixun.database.RoomCloudFileDatabase;

/**
 * Every member is static and the constructor is private, so all state here is process-wide and
 * shared by every caller.
 */
public class DatabaseManager {

	protected final static String TAG = DatabaseManager.class.getSimpleName();

	/**
	 * userId mirrors profile.peerId: setProfile, loadProfile and openProfile set the two together
	 * and clearProfile clears both, but unload clears only profile, so getProfile can later reload
	 * it from this remembered id.
	 */
	private static String userId;
	private static UserProfile profile;
	/**
	 * Each handle stays null until its getter first opens it, and that getter is the only place it
	 * is assigned.
	 */
	private static MessageDatabase messageDb = null;
	private static ContactDatabase peerDb = null;
	private static CloudFileDatabase cloudFileDb = null;
	private static RoomCloudFileDatabase roomCloudFileDb = null;
	private static ContentDatabase contentDb = null;
	private static HeadDatabase themeDb = null;
	private static ConfigDatabase profileDb = null;

	/**
	 * Access token cached by getAccountId and reset to null by unload.
	 */
	private static String accountId = null;
	/**
	 * Set true only at the end of a successful loadProfile and reset by unload; isLoaded also
	 * requires a non-null profile.
	 */
	private static boolean loaded = false;

	private DatabaseManager() {
	}

	/**
	 * The store accessors hand back the DAO classes' static instances and do not check whether a
	 * profile is loaded.
	 */
	public static FileExtraDao getFileExtraStore() {
		return FileExtraDao.INSTANCE;
	}

	public static NewFriendDao getNewFriendStore() {
		return NewFriendDao.INSTANCE;
	}

	public static ConfigDao getAccountStore() {
		return ConfigDao.INSTANCE;
	}

	/**
	 * Only the profile and user id are dropped; open database handles and the loaded flag stay as
	 * they are, so isLoaded turns false while the cached handles remain.
	 */
	public static void clearProfile() {
		profile = null;
		userId = null;
	}

	/**
	 * prof must not be null because its peerId is read at once; the loaded flag is not touched
	 * here.
	 */
	public static void setProfile(UserProfile prof) {
		profile = prof;
		userId = profile.peerId;
	}

	/**
	 * Returns true straight away when a profile is already held, even if loaded is still false;
	 * otherwise it needs a non-empty username and a successful loadProfile. An SQLiteException
	 * rethrown by loadProfile is turned into false here instead of propagating.
	 */
	public static boolean ensureLoaded(String username) {
		boolean ret = true;
		final UserProfile prof = profile;
		try {
			if (prof == null) {
				if (!TextUtils.isEmpty(username) && loadProfile(username)) {
					Log.v(TAG, "load profile success...");
				} else {
					ret = false;
				}
			}
		} catch (SQLiteException e) {
			ret = false;
		}
		return ret;
	}

	/**
	 * When debug messages are enabled in Preferences, params[0] becomes an unread system message
	 * for peer "1" with type 1000 and is handed to saveAndNotify; params must hold at least one
	 * value.
	 */
	public static void sendReport(String... params) {
		if ("release".equals("nightly")
				|| Preferences.getInstance().isShowDebugMsg()) {
			SysMessage msg = new SysMessage();
			msg.msgTime = String.valueOf(AppState.now());
			msg.msg = params[0];
			msg.peerId = "1";
			msg.unread = true;
			msg.msgType = 1000;
			// Only exactly two arguments set msgId: sendReport("x", "7") stores id "7", while
			// sendReport("x") or sendReport("x", "7", "8") leave it null.
			if (params.length == 2) {
				msg.msgId = params[1];
			} else {
				msg.msgId = null;
			}

			DatabaseManager.getSysMessageStore().saveAndNotify(msg);
		}
	}

	public static boolean isLoaded() {
		return (profile != null && loaded);
	}

	/**
	 * Synchronized so two callers cannot open the databases at the same time; a second caller
	 * finds isLoaded true and returns true. It returns false when UserProfile.load yields null,
	 * and on an SQLiteException it logs and rethrows, leaving profile and userId set while loaded
	 * stays false.
	 */
	public static synchronized boolean loadProfile(String peerId) {
		boolean ret = false;
		if (isLoaded()) {
			Log.v(TAG, "config has been loaded.");
			ret = true;
		} else {
			long stime = System.currentTimeMillis();
			UserProfile prof = UserProfile.load(peerId);
			long etime = System.currentTimeMillis();
			Log.v(TAG, "load profile time = " + (etime - stime) + "ms");

			if (prof == null) {
				Log.e(TAG, "loading profile failed, profile is null...");
				ret = false;
			} else {
				userId = prof.peerId;
				profile = prof;
				try {
					stime = System.currentTimeMillis();

					// Calling every getter opens all the databases up front so later calls just
					// return cached handles; the openProfile call inside each one does nothing
					// because profile is already set.
					DatabaseManager.getMessageDb();
					DatabaseManager.getPeerDb();
					DatabaseManager.getCloudFileDb();
					DatabaseManager.getRoomCloudFileDb();
					DatabaseManager.getContentDb();
					DatabaseManager.getHeadDb();
					DatabaseManager.getConfigDb();

					etime = System.currentTimeMillis();
					Log.v(TAG, "init all databases time = " + (etime - stime)
							+ "ms");

					ret = true;
				} catch (SQLiteException e) {
					e.printStackTrace();
					Log.e(TAG, "db error, loading profile failed...");
					ret = false;
					throw e;
				}

				Log.i(TAG, "profile info load finished!");
				// Stored so openProfile can fall back to it when given an empty user id.
				Preferences.getInstance().setLastLoginPeerId(userId);
				loaded = true;
			}
		}

		return ret;
	}

	/**
	 * If the profile was dropped, it is reloaded from storage using the remembered userId; the
	 * result is null when UserProfile.load finds nothing stored for that id.
	 */
	public static UserProfile getProfile() {
		if (profile == null) {
			profile = UserProfile.load(userId);
		}
		return profile;
	}

	public static boolean hasProfile(String loginName) {
		return UserProfile.hasProfile(loginName);
	}

	public static String getUserId() {
		return userId;
	}

	/**
	 * The database getters always pass null, so an empty id falls back to the last logged-in peer
	 * id from Preferences. A missing stored profile throws RuntimeException, which makes any
	 * getter fail before it opens a database.
	 */
	private static void openProfile(String userId) {
		if (profile == null) {
			String peerId = TextUtils.isEmpty(userId) ? Preferences
					.getInstance().getLastLoginPeerId() : userId;

			profile = UserProfile.load(peerId);
			if (profile == null) {
				Log.e(TAG, "profile is null, it's error!");
				throw new RuntimeException("Profile is null");
			}
			DatabaseManager.userId = profile.peerId;

			Log.i(TAG, "profile is not null, load success.");
		}
	}

	/**
	 * The access token is copied from Preferences lazily and only while a profile is held; with no
	 * profile the cached value is returned, which is null after unload.
	 */
	public static String getAccountId() {
		if (TextUtils.isEmpty(accountId) && DatabaseManager.profile != null) {
			accountId = Preferences.getInstance().getAccessToken();
		}
		return accountId;
	}

	/**
	 * Each release call is made only when this class holds the handle, and the field is then
	 * nulled so the next getter opens a fresh instance.
	 */
	public static void unload() {
		Log.v(TAG, "unload user profile and close all databases.");
		accountId = null;
		profile = null;
		loaded = false;

		if (messageDb != null) {
			MessageDatabase.releaseInstance();
			messageDb = null;
		}
		if (peerDb != null) {
			ContactDatabase.release();
			peerDb = null;
		}
		if (cloudFileDb != null) {
			CloudFileDatabase.release();
			cloudFileDb = null;
		}
		if (roomCloudFileDb != null) {
			RoomCloudFileDatabase.releaseInstance();
			roomCloudFileDb = null;
		}
		if (contentDb != null) {
			ContentDatabase.release();
			contentDb = null;
		}
		if (profileDb != null) {
			ConfigDatabase.release();
			profileDb = null;
		}
	}

	/**
	 * The getters below all follow this pattern: on the first call make sure a profile exists,
	 * open the database with the account id, and throw if getInstance returns null.
	 */
	public static MessageDatabase getMessageDb() {
		if (messageDb == null) {
			Log.v(TAG, "open the message database.");
			openProfile(null);
			messageDb = MessageDatabase.getInstance(getAccountId());
			if (messageDb == null) {
				throw new RuntimeException("Get message database failed.");
			}
		}
		return messageDb;
	}

	public static ContactDatabase getPeerDb() {
		if (peerDb == null) {
			Log.v(TAG, "open the peer database.");
			openProfile(null);
			peerDb = ContactDatabase.getInstance(getAccountId());
			if (peerDb == null) {
				throw new RuntimeException("Get message database failed.");
			}
		}
		return peerDb;
	}

	public static CloudFileDatabase getCloudFileDb() {
		if (cloudFileDb == null) {
			Log.v(TAG, "open the cloudfile database.");
			openProfile(null);
			cloudFileDb = CloudFileDatabase.getInstance(getAccountId());
			if (cloudFileDb == null) {
				throw new RuntimeException("Get message database failed.");
			}
		}
		return cloudFileDb;
	}

	public static RoomCloudFileDatabase getRoomCloudFileDb() {
		if (roomCloudFileDb == null) {
			Log.v(TAG, "open the roomcloudfile database.");
			openProfile(null);
			roomCloudFileDb = RoomCloudFileDatabase.getInstance(getAccountId());
			if (roomCloudFileDb == null) {
				throw new RuntimeException("Get message database failed.");
			}
		}
		return roomCloudFileDb;
	}

	public static ContentDatabase getContentDb() {
		if (contentDb == null) {
			Log.v(TAG, "open the content database.");
			openProfile(null);
			contentDb = ContentDatabase.getInstance(getAccountId());
			if (contentDb == null) {
				throw new RuntimeException("Get message database failed.");
			}
		}
		return contentDb;
	}

	/**
	 * Unlike the other getters, the head database is opened without an account id.
	 */
	public static HeadDatabase getHeadDb() {
		if (themeDb == null) {
			Log.v(TAG, "open the theme database.");
			openProfile(null);
			themeDb = HeadDatabase.getInstance();
			if (themeDb == null) {
				throw new RuntimeException("Get message database failed.");
			}
		}
		return themeDb;
	}

	public static ConfigDatabase getConfigDb() {
		if (profileDb == null) {
			Log.v(TAG, "open the profile database.");
			openProfile(null);
			profileDb = ConfigDatabase.getInstance(getAccountId());
			if (profileDb == null) {
				throw new RuntimeException("Get profile database failed.");
			}
		}
		return profileDb;
	}

	public static SessionDao getSessionStore() {
		return SessionDao.instance;
	}

	public static RoomDao getRoomStore() {
		return RoomDao.instance;
	}

	public static SysMessageDao getSysMessageStore() {
		return SysMessageDao.instance;
	}

	public static MessageDao getMessageStore() {
		return MessageDao.INSTANCE;
	}

	public static RoomMessageDao getRoomMessageStore() {
		return RoomMessageDao.instance;
	}

	public static NoticeDao getNoticeStore() {
		return NoticeDao.INSTANCE;
	}

	public static QuestionDao getQuestionStore() {
		return QuestionDao.INSTANCE;
	}

	public static AnswerDao getAnswerStore() {
		return AnswerDao.INSTANCE;
	}

	public static QuestionTagDao getQuestionTagStore() {
		return QuestionTagDao.instance;
	}

	public static PeerDao getContactStore() {
		return PeerDao.INSTANCE;
	}

	public static HeadDao getHeadStore() {
		return HeadDao.INSTANCE;
	}

	public static CloudFileDao getCloudFileStore() {
		return CloudFileDao.INSTANCE;
	}

	public static RoomCloudFileDao getRoomCloudFileStore() {
		return RoomCloudFileDao.INSTANCE;
	}

}
