/*
 * Keeps one user's profile in a private SharedPreferences file named after the peer id plus
 * ".conf", next to per-user settings such as drafts, text size, tip mode and update flags. create
 * derives three hash fields from the password and writes everything through save. load checks
 * hasProfile, reads the Base64 fields back through getProfileValue, then decrypts the signing key
 * and private key in initKeys. The keys are stored sealed in a SecretBox whose key is the SHA-256
 * of psk, together with the nonce, and both of those are written beside them in hex. Each settings
 * setter commits its change at once, under a key taken from string resources; draft and notice
 * keys are additionally formatted with an id.
 */
package org.rennenix.mixun.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Map;
import java.util.Set;

import org.abstractj.kalium.crypto.Hash;
import org.abstractj.kalium.crypto.SecretBox;
import org.abstractj.kalium.encoders.Encoder;
import org.abstractj.kalium.keys.KeyPair;
import org.abstractj.kalium.keys.SigningKey;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.util.HashUtil;

/**
 * Instances come only from create or load, because both constructors are private.
 */
public class UserProfile {
	protected final static String TAG = UserProfile.class.getSimpleName();

	// placeholder key material
	public final static byte[] psk = new byte[32];
	/**
	 * save writes psk and this nonce into the file. The box key is SHA-256 of psk, and the same
	 * nonce seals both the signing key and the private key.
	 */
	public final static byte[] nonce = new byte[24];

	/**
	 * Read once when the class is initialised, so AppState must already hold a context the first
	 * time UserProfile is used.
	 */
	private final static Context appContext = AppState.getInstance()
			.getContext();
	/**
	 * Per-user preference file; every profile field and setting in this class is read and written
	 * through it.
	 */
	private SharedPreferences prefs = null;

	/**
	 * peerId also names the preference file. The empty-string defaults mean save writes empty
	 * values for any field that was never set.
	 */
	public String peerId = "";
	private String updateTime = "";
	private String username = "";
	private String phone = "";
	private String headHash = "";
	private String bigHeadHash = "";
	/**
	 * rabbitWatch holds the peer id, and hatter, whiteRabbit and alice are the chained password
	 * hashes set by the four-argument constructor. Within this class they are only saved and
	 * reloaded.
	 */
	private String rabbitWatch = "";
	private String hatter = "";
	private String whiteRabbit = "";
	private String alice = "";

	/**
	 * Both keys live only in memory after create or load; they stay null unless initKeys succeeds,
	 * and release sets them back to null.
	 */
	private KeyPair secretKey;
	private SigningKey signingKey;

	private UserProfile(String peerId) {
		this.peerId = peerId;
		this.prefs = appContext.getSharedPreferences(peerId + ".conf", Context.MODE_PRIVATE);
	}

	/**
	 * Each hash feeds the next one, all through HashUtil.hash with a null second argument: hatter
	 * = hash(password), whiteRabbit = hash(hatter + peerId), alice = hash(whiteRabbit + password).
	 */
	private UserProfile(String peerId, String password, KeyPair secretKey,
			SigningKey signingKey) {
		this(peerId);
		this.rabbitWatch = peerId;
		this.hatter = HashUtil.hash(password, null);
		this.whiteRabbit = HashUtil.hash(hatter + rabbitWatch, null);
		this.alice = HashUtil.hash(whiteRabbit + password, null);

		this.secretKey = secretKey;
		this.signingKey = signingKey;
	}

	/**
	 * The profile is written immediately; save's boolean result is not checked here, so the object
	 * is returned either way.
	 */
	public static UserProfile create(String loginName, String password,
			KeyPair secretKey, SigningKey signingKey) {
		UserProfile config = new UserProfile(loginName, password, secretKey,
				signingKey);
		config.save();

		return config;
	}

	/**
	 * A profile counts as present when profile_peerid holds any non-empty value; the stored text
	 * is Base64 and is not decoded for this check.
	 */
	public static boolean hasProfile(String loginName) {
		SharedPreferences prefs = appContext.getSharedPreferences(loginName + ".conf",
				Context.MODE_PRIVATE);

		String pid = prefs.getString("profile_peerid", null);
		boolean hasName = !TextUtils.isEmpty(pid);

		return hasName;
	}

	/**
	 * Returns null when nothing is stored or when loadFields or initKeys throws; the exception is
	 * only printed.
	 */
	public static UserProfile load(String peerId) {
		if (UserProfile.hasProfile(peerId)) {
			UserProfile config = new UserProfile(peerId);
			try {
				config.loadFields();
				return config;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Wipes the whole preference file, settings and drafts included, but only when a profile is
	 * stored.
	 */
	public static void clear(String loginName) {
		SharedPreferences prefs = appContext.getSharedPreferences(loginName + ".conf",
				Context.MODE_PRIVATE);

		if (UserProfile.hasProfile(loginName)) {
			Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
		}
	}

	/**
	 * Returns null when appContext is null, and callers use the result as a preference key
	 * unchanged.
	 */
	private String getString(int id) {
		String s = null;
		if (appContext != null) {
			s = appContext.getString(id);
		}
		return s;
	}

	/**
	 * peerId is not read back because the constructor already has it; initKeys runs last and may
	 * leave both keys null.
	 */
	private void loadFields() {
		this.alice = getProfileValue("profile_alice");
		this.whiteRabbit = getProfileValue("profile_whiterabbit");
		this.hatter = getProfileValue("profile_hatter");
		this.rabbitWatch = getProfileValue("profile_rabbitwatch");
		this.updateTime = getProfileValue("profile_updatetime");
		this.username = getProfileValue("profile_username");
		this.phone = getProfileValue("profile_phone");
		this.headHash = getProfileValue("profile_headhash");
		this.bigHeadHash = getProfileValue("profile_bigheadhash");
		initKeys();
	}

	/**
	 * Reverses the key part of save: each stored value is Base64-decoded by getProfileValue into a
	 * hex string and then hex-decoded to bytes, and both keys are opened with one SecretBox. If
	 * the nonce, signing key or secret key is empty it returns early with both keys unset; any
	 * exception thrown here propagates to load, which catches it.
	 */
	private final void initKeys() {
		String nonce = getProfileValue("profile_nonce");
		String signk = getProfileValue("profile_signingkey");
		String secrk = getProfileValue("profile_secretkey");
		String keyk = getProfileValue("profile_psk");

		if (TextUtils.isEmpty(nonce) || TextUtils.isEmpty(signk)
				|| TextUtils.isEmpty(secrk))
			return;

		// Same derivation as save: the stored psk bytes are hashed with SHA-256 to give the
		// 32-byte box key.
		byte[] key_k = Encoder.HEX.decode(keyk);
		Hash skey = new Hash();
		key_k = skey.sha256(key_k);
		byte[] nonceBytes = Encoder.HEX.decode(nonce);

		SecretBox box = new SecretBox(key_k);
		byte[] signk2 = Encoder.HEX.decode(signk);
		signk2 = box.decrypt(nonceBytes, signk2);

		byte[] k = Encoder.HEX.decode(secrk);
		k = box.decrypt(nonceBytes, k);

		// KeyPair is built from the private key bytes alone, matching save, which stores only
		// getPrivateKey().
		signingKey = new SigningKey(signk2);
		secretKey = new KeyPair(k);
	}

	public void setLatestVersionCode(int vc) {
		Editor edt = prefs.edit();
		edt.putInt(getString(R.string.pref_key_lastest_version_code), vc);
		edt.commit();
	}

	/**
	 * The resource string is a format pattern, so each notice id gets its own key; clearDrafts
	 * later matches these keys by prefix.
	 */
	public void setNoticeDraft(String nid, String msg) {
		Editor edt = prefs.edit();
		edt.putString(String.format(getString(R.string.pref_key_notice_draft),
				nid), msg);
		edt.commit();
	}

	public void setUnreadNotice(String nid, boolean unread) {
		Editor edt = prefs.edit();
		edt.putBoolean(
				String.format(getString(R.string.pref_key_unread_notice), nid),
				unread);
		edt.commit();
	}

	/**
	 * Changes only the in-memory key; it reaches the file only on the next save.
	 */
	public void setSecretKey(KeyPair secretKey) {
		this.secretKey = secretKey;
	}

	public void setSigningKey(SigningKey signingKey) {
		this.signingKey = signingKey;
	}

	public void setUpdateEnable(boolean enable) {
		Editor edt = prefs.edit();
		edt.putBoolean(getString(R.string.pref_key_update_enable), enable);
		edt.commit();
	}

	/**
	 * Writes every profile field Base64-encoded, plus both sealed keys hex- then Base64-encoded,
	 * in a single commit, and returns true on success. Any exception, for example a null
	 * signingKey or secretKey, is printed and yields false before commit runs.
	 */
	public boolean save() {
		boolean ret = false;
		try {
			Hash psk_k = new Hash();
			byte[] key_k = psk_k.sha256(psk);
			SecretBox box = new SecretBox(key_k);
			// One nonce for both boxes, because initKeys decrypts both with the single stored
			// profile_nonce.
			byte[] nonce2 = nonce;

			Editor edt = prefs.edit();
			// psk and nonce are stored so initKeys can rebuild the box from the file alone.
			edt.putString("profile_psk",
					Base64.encodeToString(Encoder.HEX.encode(psk).getBytes(), Base64.DEFAULT));
			edt.putString("profile_nonce", Base64.encodeToString(
					Encoder.HEX.encode(nonce).getBytes(), Base64.DEFAULT));
			edt.putString(
					"profile_signingkey",
					Base64.encodeToString(
							Encoder.HEX.encode(box.encrypt(nonce2, signingKey.toBytes())).getBytes(),
							Base64.DEFAULT));
			edt.putString(
					"profile_secretkey",
					Base64.encodeToString(
							Encoder.HEX.encode(box.encrypt(nonce2, secretKey.getPrivateKey().toBytes())).getBytes(),
							Base64.DEFAULT));

			// Plain fields hold Base64 of the string's default-charset bytes; getProfileValue
			// reverses this with new String on the decoded bytes.
			edt.putString("profile_rabbitwatch",
					Base64.encodeToString(rabbitWatch.getBytes(), Base64.DEFAULT));

			edt.putString("profile_peerid",
					Base64.encodeToString(peerId.getBytes(), Base64.DEFAULT));
			edt.putString("profile_username",
					Base64.encodeToString(username.getBytes(), Base64.DEFAULT));
			edt.putString("profile_phone",
					Base64.encodeToString(phone.getBytes(), Base64.DEFAULT));
			edt.putString("profile_whiterabbit",
					Base64.encodeToString(whiteRabbit.getBytes(), Base64.DEFAULT));
			edt.putString("profile_updatetime",
					Base64.encodeToString(updateTime.getBytes(), Base64.DEFAULT));
			edt.putString("profile_alice",
					Base64.encodeToString(alice.getBytes(), Base64.DEFAULT));
			edt.putString("profile_hatter",
					Base64.encodeToString(hatter.getBytes(), Base64.DEFAULT));
			edt.putString("profile_headhash",
					Base64.encodeToString(headHash.getBytes(), Base64.DEFAULT));
			edt.putString("profile_bigheadhash", Base64.encodeToString(
					bigHeadHash.getBytes(), Base64.DEFAULT));

			// commit's result is ignored, so ret only reports that no exception was thrown.
			edt.commit();
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public Bitmap getHeadBitmap() {
		return BitmapFileCache.getInstance().loadBitmap(headHash);
	}

	public void setTextSize(int val) {
		Editor edt = prefs.edit();
		edt.putInt(getString(R.string.pref_key_text_size), val);
		edt.commit();
	}

	public void setSessionDraft(String sid, String msg) {
		Editor edt = prefs.edit();
		edt.putString(String.format(
				getString(R.string.pref_key_session_draft), sid), msg);
		edt.commit();
	}

	public void setDelayUpdate(boolean dly) {
		Editor edt = prefs.edit();
		edt.putBoolean(getString(R.string.pref_key_delay_update), dly);
		edt.commit();
	}

	public Bitmap getBigHeadBitmap() {
		return BitmapFileCache.getInstance().loadBitmap(bigHeadHash);
	}

	public void setMsgTipMode(int mode) {
		Editor edt = prefs.edit();
		edt.putInt(getString(R.string.pref_key_msg_tip_mode), mode);
		edt.commit();
	}

	public void setRoomDraft(String rid, String msg) {
		Editor edt = prefs.edit();
		edt.putString(String.format(getString(R.string.pref_key_room_draft),
				rid), msg);
		edt.commit();
	}

	public void setEnterSend(boolean enter) {
		Editor edt = prefs.edit();
		edt.putBoolean(getString(R.string.pref_key_enter_send), enter);
		edt.commit();
	}

	/**
	 * A missing key reads as "" before decoding, so fields that were never saved load as empty
	 * strings.
	 */
	public String getProfileValue(String key) {
		String val = new String(Base64.decode(prefs.getString(key, ""),
				Base64.DEFAULT));
		return val;
	}

	public KeyPair getSecretKey() {
		return secretKey;
	}

	public void setDecryptFailedCount(int count) {
		Editor edt = prefs.edit();
		edt.putInt(getString(R.string.pref_key_decrypt_room_failed_count),
				count);
		edt.commit();
	}

	public void setMsgTipStatus(boolean status) {
		Editor edt = prefs.edit();
		edt.putBoolean(getString(R.string.pref_key_msg_tip_status), status);
		edt.commit();
	}

	public SigningKey getSigningKey() {
		return signingKey;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return this.username;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setHeadHash(String hash) {
		this.headHash = hash;
	}

	public String getHeadHash() {
		return this.headHash;
	}

	public void setBigHeadHash(String hash) {
		this.bigHeadHash = hash;
	}

	public String getBigHeadHash() {
		return this.bigHeadHash;
	}

	/**
	 * Stored as plain text under a resource key, unlike the Base64 profile fields, and read back
	 * by getAppPsk.
	 */
	public void setAppPsk(String psk) {
		Editor edt = prefs.edit();
		edt.putString(getString(R.string.pref_key_app_psk), psk);
		edt.commit();
	}

	public String getAppPsk() {
		return prefs.getString(getString(R.string.pref_key_app_psk), "");
	}

	public String getNoticeDraft(String nid) {
		String nkey = String.format(getString(R.string.pref_key_notice_draft),
				nid);
		return prefs.getString(nkey, "");
	}

	public String getSessionDraft(String sid) {
		String skey = String.format(
				getString(R.string.pref_key_session_draft), sid);
		return prefs.getString(skey, "");
	}

	public boolean isUpdateEnable() {
		return prefs
				.getBoolean(getString(R.string.pref_key_update_enable), true);
	}

	/**
	 * When nothing was saved, this defaults to the installed app's versionCode, or to 0 if the
	 * package lookup fails.
	 */
	public int getLatestVersionCode() {
		int code = 0;
		String pkName = appContext.getPackageName();
		PackageInfo pkInfo = null;
		try {
			pkInfo = appContext.getPackageManager().getPackageInfo(pkName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pkInfo != null) {
			code = pkInfo.versionCode;
		}

		return prefs
				.getInt(getString(R.string.pref_key_lastest_version_code), code);
	}

	public String getRoomDraft(String rid) {
		String rkey = String.format(getString(R.string.pref_key_room_draft),
				rid);
		return prefs.getString(rkey, "");
	}

	/**
	 * Settings defaults when unset: delay update false, enter-send true, text size 16, tip status
	 * true, tip mode 3.
	 */
	public boolean isDelayUpdate() {
		return prefs.getBoolean(getString(R.string.pref_key_delay_update),
				false);
	}

	public boolean isEnterSend() {
		return prefs.getBoolean(getString(R.string.pref_key_enter_send),
				true);
	}

	public int getTextSize() {
		return prefs.getInt(getString(R.string.pref_key_text_size), 16);
	}

	public boolean isMsgTipStatus() {
		return prefs.getBoolean(getString(R.string.pref_key_msg_tip_status),
				true);
	}

	public int getMsgTipMode() {
		return prefs.getInt(getString(R.string.pref_key_msg_tip_mode), 3);
	}

	/**
	 * Formatting each draft pattern with "" yields the shared key prefix, so a pattern such as
	 * "draft_%s" becomes "draft_". Every stored key starting with any of the three prefixes is
	 * then removed, because putString with a null value removes the entry.
	 */
	public void clearDrafts() {
		String skey = String.format(getString(R.string.pref_key_session_draft), "");
		String rkey = String.format(getString(R.string.pref_key_room_draft), "");
		String nkey = String.format(getString(R.string.pref_key_notice_draft), "");

		// All matches go into one editor and are written with a single commit.
		Map<String, ?> alls = prefs.getAll();
		Editor edt = prefs.edit();
		Set<String> keys = alls.keySet();
		for (String k : keys) {
			if (k.startsWith(skey) || k.startsWith(rkey)
					|| k.startsWith(nkey)) {
				edt.putString(k, null);
			}
		}
		edt.commit();
	}

	/**
	 * 注销时释放内存中的私钥
	 */
	public void release() {
		secretKey = null;
		signingKey = null;
	}

	public int getDecryptFailedCount() {
		return prefs.getInt(
				getString(R.string.pref_key_decrypt_room_failed_count), 0);
	}

}
