/*
 * Wraps the default SharedPreferences for UI and device settings, and keeps a few in-memory flags
 * for lock, pending sync, token validity and notifications that are never persisted. It also
 * builds per-user storage paths from StoragePaths and the current DatabaseManager user id. The
 * login key chain runs through three methods: loginWithCredentials reads the profile key, decrypts
 * it with the username (the inverse of createMagicKey) and stores a copy encrypted with the
 * password, which getDecryptedPassword later decrypts with the password saved by setMonkey.
 * Setters write with commit, so each one writes to disk synchronously.
 */
package org.rennenix.mixun.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.a.a.a.a.a;
import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.crash.CrashException;
import org.rennenix.mixun.crypto.AesCipher;
import org.rennenix.mixun.ui.login.LoginActivity;
import org.rennenix.mixun.util.DeviceUtils;
import org.rennenix.mixun.util.HashUtil;
import org.rennenix.mixun.util.KeyProvider;

public class Preferences {

    protected final static String TAG = Preferences.class.getSimpleName();

    /**
     * These flags start false in every new process and are not saved to storage.
     */
    private boolean appLocked = false;
    private boolean pendingSync = false;
    private boolean tokenValid = false;
    private boolean notificationsOn = false;

    /* 缓存的Session ID */
    private String sessionKey = "";

    /* transient monkey cache */
    private String monkey;

    private SharedPreferences prefs;
    /**
     * Captured once, when the singleton is built; later AppState.setContext calls do not change
     * it.
     */
    private Context context = AppState.getInstance().getContext();

    /**
     * Throws when AppState has no context yet; because PreferencesHolder builds the instance
     * during class initialization, that failure surfaces as an initialization error on the first
     * getInstance call, and later calls fail too.
     */
    Preferences() {
        if (context == null)
            throw new RuntimeException("context is null...");

        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /**
     * Example: hash ab12 gives headCacheDir followed by ab12.png.
     */
    public static String getHeadCachePath(String hash) {
        return StoragePaths.headCacheDir + hash + ".png";
    }

    public static Preferences getInstance() {
        return PreferencesHolder.instance;
    }

    public static String getUserDataDir() {
        // Follows DatabaseManager's current user id, so the path changes with the signed-in user;
        // example: id 42 gives appDir followed by users/42/.
        return StoragePaths.appDir + "users/" + DatabaseManager.getUserId() + "/";
    }

    public static String getUserImageDir() {
        return getUserDataDir() + "files/image/";
    }

    /**
     * 在用户目录下创建“日期命名/存放图片”文件夹，如果不存在的话
     */
    public static String createTodayImageDir() {
        // Creates matching date-named folders under both the image and index directories and
        // returns only the folder name, an eight-digit yyyyMMdd string that callers append to
        // either base path.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String fileDir = sdf.format(new Date());
        String path = getUserImageDir() + fileDir + "/";
        File f = new File(path);
        if (!f.exists()) {
            //创建目录
            f.mkdirs();
        }

        String path1 = getUserIndexDir() + fileDir + "/";
        File f1 = new File(path1);
        if (!f1.exists()) {
            //创建目录
            f1.mkdirs();
        }
        return fileDir;
    }

    public static String getUserVoiceDir() {
        return getUserDataDir() + "files/voice/";
    }

    private String resolveString(int r) {
        return context != null ? context.getString(r) : null;
    }

    public static String getUserIndexDir() {
        return getUserDataDir() + "files/index/";
    }

    /**
     * Encodes the password to save in preference storage.
     */
    private String encodeMonkey(String password) {
        // Passes the password bytes through a.a, then reverses the byte order; decodeMonkey
        // reverses first and then applies a.b, so the two steps must stay mirrored. Example: an
        // a.a result of xyz is stored as zyx.
        String encryptedPassword = new String(a.a(password.getBytes()));
        byte[] newPwdBytes = encryptedPassword.getBytes();
        // A separate copy is read because the loop overwrites newPwdBytes in place; reading from
        // that same array would mirror its first half onto the second half.
        byte[] oldPwdBytes = encryptedPassword.getBytes();
        for (int i = 0; i < newPwdBytes.length; i++) {
            newPwdBytes[i] = oldPwdBytes[newPwdBytes.length - 1 - i];
        }
        return new String(newPwdBytes);
    }

    /**
     * Reverses {@link #encodeMonkey(String)}.
     */
    private String decodeMonkey(String password) {
        // A missing stored value yields null, which getDecryptedPassword treats as no password
        // saved.
        if (password == null)
            return null;

        byte[] pwd = password.getBytes();
        byte[] oldPwd = password.getBytes();
        for (int i = 0; i < pwd.length; i++) {
            pwd[i] = oldPwd[pwd.length - 1 - i];
        }
        return new String(a.b(pwd));
    }

    public String getLockPwd() {
        return prefs.getString(resolveString(R.string.pref_key_lock_pwd), null);
    }

    /**
     * 清除锁屏密码
     */
    public void clearLockPwd() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(resolveString(R.string.pref_key_lock_pwd));
        editor.commit();
    }

    public int getLastVersionCode() {
        // Defaults to 100 when nothing is stored, so on a first run isNewVersion reports an
        // upgrade only when the installed version code exceeds 100.
        return prefs.getInt(this.resolveString(R.string.pref_key_last_version_code), 100);
    }

    public void setLastVersionCode(int code) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(resolveString(R.string.pref_key_last_version_code), code);
        editor.commit();
    }

    public void setShowDevTools(boolean show) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(resolveString(R.string.pref_key_show_dev_tools), show);
        editor.commit();
    }

    public boolean loginWithCredentials(String username, String password) {
        boolean userValid = false;
        // Throws RuntimeException below when the profile key is null or empty.
        String password_transfer_key = DatabaseManager.getProfile().getAppPsk();
        if (TextUtils.isEmpty(password_transfer_key)) {
            throw new RuntimeException("Magic key is empty.");
        }
        // decrypt the transfer key with the username and re-encrypt it with the password
        try {
            AesCipher encryption = new AesCipher(username);
            // Inverse of createMagicKey: the stored text goes through a.b and is decrypted with a
            // cipher built from the username, then the same plaintext is encrypted with a cipher
            // built from the password and passed through a.a.
            byte[] key = encryption.decrypt(a.b(password_transfer_key.getBytes()));
            key = new AesCipher(password).encrypt(new String(key).getBytes());
            password_transfer_key = new String(a.a(key));
        } catch (CrashException e) {
            e.printStackTrace();
            // On CrashException returns false and leaves the profile key unchanged.
            return userValid;
        }
        // Stored before checkLicense runs, so the profile holds the password-encrypted key
        // whatever the verification returns.
        this.setMagicKey(password_transfer_key);

        // check the validness of user login key
        userValid = this.checkLicense(password_transfer_key);
        return userValid;
    }

    public boolean isShowLog() {
        return prefs.getBoolean(resolveString(R.string.pref_key_show_log), false);
    }

    /**
     * 保存设置-信息键盘的高度
     */
    public void setKeyboardHeight(int keyboardHeight) {
        SharedPreferences.Editor editor = prefs.edit();
        // Heights under 262 are raised to 262, so 200 is saved as 262; getKeyboardHeight applies
        // the same floor when reading.
        if (keyboardHeight < 262) {
            keyboardHeight = 262;
        }
        editor.putInt(resolveString(R.string.pref_key_keyboard_height), keyboardHeight);
        editor.commit();
    }

    public void setDownloadApkPath(String path) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(resolveString(R.string.pref_key_download_apk_path), path);
        editor.commit();
    }

    public void setShowLog(boolean show) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(resolveString(R.string.pref_key_show_log), show);
        editor.commit();
    }

    /**
     * 保存引导次数
     */
    public void setGuideCount(int count) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CurrentGuideCount", count);
        editor.commit();
    }

    public void setLastLoginPeerId(String peerId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(resolveString(R.string.pref_key_last_login_peerid), peerId);
        editor.commit();
    }

    public void setShowDebugMsg(boolean show) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(resolveString(R.string.pref_key_show_debug_msg), show);
        editor.commit();
    }

    public void setLockTime(int lockMinutes) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(resolveString(R.string.pref_key_lock_time), lockMinutes);
        editor.commit();
    }

    public void setSessionKey(String sessionKey) {
        // Updates the cached field and storage together, so getSessionKey returns the new value
        // without rereading.
        this.sessionKey = sessionKey;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(resolveString(R.string.pref_key_session_key), sessionKey);
        editor.commit();
    }

    public void setAppLocked(boolean appLocked) {
        this.appLocked = appLocked;
    }

    public void setMonkey(String password) {
        this.monkey = password;
        SharedPreferences.Editor editor = prefs.edit();
        // The clear password stays in the monkey field, while storage receives the encodeMonkey
        // form.
        editor.putString(resolveString(R.string.pref_key_monkey), encodeMonkey(password));
        editor.commit();
    }

    public void setPendingSync(boolean pending) {
        this.pendingSync = pending;
    }

    /**
     * Saves the clear password to the preferences and returns its hash.
     */
    public String storeMonkeyAndDecrypt(String clearPassword) {
        this.setMonkey(clearPassword);
        // The return is the HashUtil.hash result with a null second argument; the stored form
        // comes from setMonkey on the line before.
        String password = HashUtil.hash(clearPassword, null);
        return password;
    }

    public void setTokenValid(boolean tokenValid) {
        this.tokenValid = tokenValid;
    }

    public void setNotificationsOn(boolean notificationsOn) {
        this.notificationsOn = notificationsOn;
    }

    public boolean isShowDevTools() {
        return prefs.getBoolean(resolveString(R.string.pref_key_show_dev_tools), false);
    }

    /**
     * Triggers the license validation.
     *
     * @return true when validation is passed.
     */
    public boolean checkLicense(String key) {
        // Validation happens in ApiClient.verifyMagic, and its result is passed back unchanged.
        return AppController.getServiceManager().verifyMagic(key);
    }

    /**
     * Stores the magic key in the login profile.
     */
    public void setMagicKey(String key) {
        DatabaseManager.getProfile().setAppPsk(key);
    }

    public boolean isLockOpen() {
        return prefs.getBoolean(resolveString(R.string.pref_key_lock_open), false);
    }

    /**
     * 保存设置-是否开启锁定
     */
    public void setLockOpen(boolean lockOpen) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(resolveString(R.string.pref_key_lock_open), lockOpen);
        editor.commit();
    }

    public String createMagicKey(String clearUsername) {
        String key = null;

         /* Retrieve the magic key materials. */
        String plainMagicKey = KeyProvider.getInstance().getKey();
        try {
            AesCipher cipher = new AesCipher(clearUsername);
            // Encrypts the provider's key with a cipher built from the username and passes the
            // bytes through a.a; loginWithCredentials undoes this with a.b and the same username.
            byte[] bytes = cipher.encrypt(plainMagicKey.getBytes());
            key = new String(a.a(bytes));
        } catch (CrashException e) {
            // On CrashException this only logs, and the method returns null.
            Log.e(TAG, "create magic key error.");
        }

        return key;
    }

    public boolean isShowDebugMsg() {
        return prefs.getBoolean(resolveString(R.string.pref_key_show_debug_msg), false);
    }

    public String getLastLoginPeerId() {
        return prefs.getString(this.resolveString(R.string.pref_key_last_login_peerid), "");
    }

    public void setCurrentGuide(String filePath) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("currentGuide", filePath);
        editor.commit();
    }

    /**
     * 是否是新版本，如果版本号比之前安装过的版本新一些，既认为是升级
     */
    public boolean isNewVersion() {
        int lastVersionCode = getLastVersionCode();
        int curVersionCode = 0;
        try {
            curVersionCode = DeviceUtils.getVersionCode(context);
            // Example: stored 120 and installed 130 gives true, while equal codes give false; the
            // NumberFormatException path also ends in false.
            if (curVersionCode > lastVersionCode) {
                return true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setHeadHash(String hash) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("headHash", hash);
        editor.commit();
    }

    public String getSessionKey() {
        // Lazy load: a null or empty cached value triggers a read from storage that defaults to an
        // empty string, which is what this returns after a logout.
        if (TextUtils.isEmpty(sessionKey))
            sessionKey = prefs.getString(resolveString(R.string.pref_key_session_key), "");
        return sessionKey;
    }

    /**
     * Reads the stored password back from the preferences.
     */
    public String getMonkey() {
        // Always rereads and decodes from storage, replacing whatever setMonkey left in the field.
        monkey = decodeMonkey(prefs.getString(resolveString(R.string.pref_key_monkey), null));
        return monkey;
    }

    /**
     * 获取设置-信息键盘的高度
     */
    public int getKeyboardHeight() {
        int saveKeyboardHeight = 262;
        // 根据屏幕像素密度，计算保存的默认键盘高度
        saveKeyboardHeight = (int) DeviceUtils.dpToPx(saveKeyboardHeight);
        int keyboardHeight = prefs.getInt(resolveString(R.string.pref_key_keyboard_height), saveKeyboardHeight);
        if (keyboardHeight < 262) {
            keyboardHeight = 262;
        }

        return keyboardHeight;
    }

    public void setLockPwd(String lockPwd) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(resolveString(R.string.pref_key_lock_pwd), lockPwd);
        editor.commit();
    }

    public boolean isAppLocked() {
        return appLocked;
    }

    public boolean isPendingSync() {
        return pendingSync;
    }

    public boolean isTokenValid() {
        return tokenValid;
    }

    public boolean isNotificationsOn() {
        return notificationsOn;
    }

    public String getAccessToken() {
        return AppController.getServiceManager().getMagicValue();
    }

    /**
     * Decrypts the account password from login profile. If no password is stored,
     * the login screen is opened.
     *
     * @return decrypted password or null (no password store yet.)
     */
    public String getDecryptedPassword() {
        String plainPassword = null;
        // The password decoded by getMonkey is the cipher key here; null means none was saved, so
        // the login screen opens with the profile's peer id and null is returned.
        String key = this.getMonkey();
        if (key == null) {
            LoginActivity.start(DatabaseManager.getProfile().peerId, null);
        } else {
            // Throws RuntimeException when the profile key is empty, even though a stored password
            // was found.
            plainPassword = DatabaseManager.getProfile().getAppPsk();
            if (TextUtils.isEmpty(plainPassword))
                throw new RuntimeException("Magic key is empty.");

            /* Decrypt key using the domain account password. */
            try {
                AesCipher cipher = new AesCipher(key);
                // Yields the decrypted profile key, the plaintext that loginWithCredentials
                // re-encrypted with this password.
                byte[] decryptedBytes = cipher.decrypt(a.b(plainPassword.getBytes()));
                plainPassword = new String(decryptedBytes);
            } catch (CrashException e) {
                Log.e(TAG, "Could not decryptFile the encoded password. Might mismatched key.");
                e.printStackTrace();
                // A wrong stored password shows up as CrashException and ends in a null return.
                plainPassword = null;
            }
        }
        return plainPassword;
    }

    /**
     * 获取提示引导次数
     */
    public int getGuideCount() {
        // Uses literal keys instead of string resources, as currentGuide and headHash do below.
        return prefs.getInt("CurrentGuideCount", 0);
    }

    public String getCurrentGuide() {
        return prefs.getString("currentGuide", null);
    }

    public String getHeadHash() {
        return prefs.getString("headHash", null);
    }

    public void clearHeadHash() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("headHash");
        editor.commit();
    }

    public int getLockTime() {
        // Defaults to 5 when no lock time is saved; setLockTime stores the value in minutes.
        return prefs.getInt(resolveString(R.string.pref_key_lock_time), 5);
    }
}
