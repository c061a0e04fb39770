/*
 * Performs the whole login on a background thread and reports an int: 1 for success, -1 when no
 * session key was obtained, otherwise a string resource id for the failure. login checks the
 * network, then loginInternal either reuses the local profile when the server accepts its public
 * key, or has createSession make fresh key pairs and a new profile. After that it stores the
 * session key, syncs the magic key, checks the password and loads the profile database. login then
 * reports the app version, prepares the head database, guide info, one-time passwords and notices,
 * and runs the DataUpgrader. Subclasses supply showProgress to surface each stage.
 */
package org.rennenix.mixun.ui.login;

import android.content.Context;

import java.io.File;

import net.sqlcipher.database.SQLiteException;

import org.abstractj.kalium.keys.KeyPair;
import org.abstractj.kalium.keys.SigningKey;
import org.apache.commons.codec.binary.Base64;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.ApiClient;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.api.StoragePaths;
import org.rennenix.mixun.api.http.ServerAddress;
import org.rennenix.mixun.crash.CrashException;
import org.rennenix.mixun.crash.ReportException;
import org.rennenix.mixun.crypto.AesCipher;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.config.UserProfile;
import org.rennenix.mixun.database.HeadDatabase;
import org.rennenix.mixun.util.DeviceUtils;
import org.rennenix.mixun.util.FileDownloader;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.NetworkChecker;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginWorker {

    private String userName, password;
    protected static final String LOG_TAG = LoginWorker.class.getSimpleName();

    public LoginWorker(String username, String password) {
        super();
        this.userName = username;
        this.password = password;
    }

    /**
     * @return int 登陆状态 1 成功
     *
     * @return -1 未获得session-key
     *
     * @return R.string 中的错误信息
     */
    private int loginInternal() {

        Preferences.getInstance().storeMonkeyAndDecrypt(password);

        // 检查Profile是否已经创建了
        Object result = null;
        if (DatabaseManager.hasProfile(userName)) {
            Logger.debug(LOG_TAG, "exist profile, load it now...");

            UserProfile pf = UserProfile.load(userName);
            // A profile that exists but fails to load throws a RuntimeException, which login does
            // not catch, so it propagates to the caller.
            if (pf == null) {
                Logger.error(LOG_TAG, "Load profile failed...");
                throw new RuntimeException("Load profile failed...");
            }
            DatabaseManager.setProfile(pf);


             //服务器存在，需要client-profile和server-profile的公钥匹配
            ApiClient api = AppController.getServiceManager();
            // updatePublicKey decides whether the local profile can be reused; after that, a null
            // login result is reported as wrong credentials.
            if( api.updatePublicKey(userName) ) {
                result = api.login(userName, password);
                if(result==null) {
                    return R.string.login_username_or_password_error;
                }
            } else {
                // 如果秘钥不匹配，删除旧的Profile，重新创建
                Logger.warn(LOG_TAG, "may be the key has changed.");
                // On a key mismatch the old profile is cleared and a new one is created with fresh
                // keys, exactly as on a first login.
                UserProfile.clear(userName);
                DatabaseManager.clearProfile();

                result = createSession();
            }
        } else {
            // 不存在则创建Profile
            Logger.notice(LOG_TAG, "profile is not exist, create it and load...");
            result = createSession();
        }

        // result is a String session key on success or an Integer resource id on failure; null or
        // any other type ends at -1.
        if (result != null) {

            if (result instanceof Integer) return (Integer) result;
            else if (result instanceof String) {
                String skey = (String) result;
                Logger.debug(LOG_TAG, "get session success...");
                Preferences.getInstance().setSessionKey(skey);
                // The shared ApiClient instance is cleared once here after the session key is
                // stored, and once more after the magic key and password checks pass.
                ApiClient.clearInstance();

                Logger.info(LOG_TAG, "get latest magic key from server");
                if (syncMagicKey() && verifyPassword()) {

                    // 更新会话
                    ApiClient.clearInstance();

                    // 加载最新的profile
                    try {
                        // If the database fails to open, the user's data directory is deleted and
                        // the load is tried once more; a second failure falls through to -1.
                        DatabaseManager.loadProfile(userName);
                        return 1;
                    } catch (SQLiteException e) {
                        Logger.error(LOG_TAG, "load database failed...");
                        deleteUserData(userName);
                        try {
                            DatabaseManager.loadProfile(userName);
                            return 1;
                        } catch (SQLiteException e1) {
                            Logger.error(LOG_TAG, "after delete databases, load database failed...");
                        }
                    }
                } else {
                    return R.string.login_update_data_failed;
                }
            }
        }

        return -1;
    }

    /**
     * 递归删除某个文件夹
     */
    private boolean deleteRecursive(File fileOrDirectory) {

        boolean sucess = true;
        // Depth-first, so children are deleted before their directory. The first child that fails
        // stops the walk and returns false with the directory left in place, and a null listing
        // counts as empty.
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; children != null && i < children.length; i++) {
                String child = children[i];
                sucess = deleteRecursive(new File(fileOrDirectory, child));
                if (sucess) {
                } else {
                    return sucess;
                }
            }
        }
        // Plain files are deleted here too; a path that doesn't exist yields false.
        sucess = fileOrDirectory.delete();

        return sucess;
    }

    /**
     * 删除用户存储的数据 所有的聊天记录和文件
     */
    private boolean deleteUserData(String u_id) {

        // For id u1 the path is appDir followed by "users/u1/".
        String path = StoragePaths.appDir + "users/" + u_id + "/";
        File file = new File(path);
        return deleteRecursive(file);
    }

    /**
     * 创建新的会话密钥
     *
     * @return Object 成功返回session-key, 失败返回string-id
     */
    private Object createSession() {

        // Fresh signing and encryption key pairs, which become the new profile's keys only if both
        // server steps succeed.
        SigningKey signKeys = new SigningKey();
        KeyPair encKeys = new KeyPair();
        try {
            ApiClient api = new ApiClient(encKeys, signKeys);
            // A failed renewal is reported as a password error, and a failed confirmation as a
            // session-key failure.
            if (api.renewPublicKey(userName, password) != false) {
                if (api.confirmKeyRenewal(userName) != false) {
                    UserProfile profile = UserProfile.create(userName, password, encKeys, signKeys);
                    DatabaseManager.setProfile(profile);
                    // The login result is returned as-is, so a null here becomes -1 in
                    // loginInternal.
                    return api.login(userName, password);
                } else return R.string.login_get_skey_failed;
            } else return R.string.login_password_error;
        } catch (CrashException e) {
            e.printStackTrace();
            return R.string.login_load_profile_failed;
        }
    }

    private boolean syncMagicKey() {
        // 获取服务器中Magic-Key，如果没有则新建
        String magicKey = Preferences.getInstance().getAccessToken();
        // An empty token means the server holds no magic key, so one is derived from the password
        // and kept only if checkLicense accepts it. A non-empty token is stored directly, and null
        // counts as failure.
        if ("".equals(magicKey)) {
            Logger.info(LOG_TAG, "there is no magic key in server");
            magicKey = Preferences.getInstance().createMagicKey(password);
            if (Preferences.getInstance().checkLicense(magicKey)) {
                Preferences.getInstance().setMagicKey(magicKey);
                return true;
            } else return false;
        } else if (magicKey != null) {
            Preferences.getInstance().setMagicKey(magicKey);
            return true;
        }

        Logger.error(LOG_TAG, "get magic key from server failed...");
        return false;
    }


    //验证密码
    private boolean verifyPassword() {
        String psk = DatabaseManager.getProfile().getAppPsk();
        byte[] pskByte;
        AesCipher ac;
        try {
            // Decrypting the stored app PSK with the password is the check. If it fails, a new
            // magic key is derived and its license check decides the result.
            ac = new AesCipher(password);
            pskByte = ac.decrypt( Base64.decodeBase64(psk.getBytes()) );
            String key=new String(pskByte);
        } catch (CrashException e) {
            // 解密失败时重新生成Magic-Key
            Logger.error(LOG_TAG, "Could not decryptFile the encoded password. Might mismatched key.");
            e.printStackTrace();

            String magicKey = Preferences.getInstance().createMagicKey(password);
            if (Preferences.getInstance().checkLicense(magicKey)) {
                Preferences.getInstance().setMagicKey(magicKey);
                return true;
            } else return false;
        }
        return true;

    }


    /**
     * 从服务器上获取指南的信息
     */
    private boolean fetchGuideInfo() {

        JSONObject jo;
        boolean res = false;
        try {
            // The first document names the current guide folder, which is stored before the second
            // fetch and stays set even if that fetch fails. The second document gives the page
            // count, and the method returns true only when both complete, while a JSONException
            // yields false.
            jo = FileDownloader.fetchJson(ServerAddress.of("http://guide-cdn.example/guide/current.json"));
            if (jo != null) {
                String im = jo.getString("filename");
                if (im != null) {
                    // 将当前下载的指南的文件夹名字写入配置文件中
                    Preferences.getInstance().setCurrentGuide(im);

                    jo = FileDownloader.fetchJson(ServerAddress.of("http://guide-cdn.example/guide/" + im + "/index.json"));
                    if (jo != null) {
                        int gnum = jo.getInt("pagecount");
                        Preferences.getInstance().setGuideCount(gnum);
                        res = true;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    private boolean postVersion() {
        int vc = DeviceUtils.getVersionCode(AppState.getInstance().getContext());
        // The version code is sent as a decimal string.
        return AppController.getServiceManager().checkVersion(String.valueOf(vc));
    }

    public int login(Context context) {
        int result;

        try {
            // Without network the login ends before any login state is cleared.
            if( !NetworkChecker.isInternetReachable() ) {
                result = R.string.login_network_error;
                return result;
            }

            AppController.clearLoginState();

            showProgress(R.string.login_processing);


            // Any value other than 1 from loginInternal is returned unchanged, skipping every
            // later stage.
            result = loginInternal();
            if (result != 1) {
                return result;
            }

            if(!postVersion()){
                return R.string.login_post_version_failed;
            }

            showProgress(R.string.login_init_data);

            // 初始化头像数据库
            if (!HeadDatabase.updateHeadDatabase()) {
                return R.string.login_init_head_db_error;
            }

            // 判断是否有guider 的数据
            if(!fetchGuideInfo()) {
                return R.string.login_init_guidepage_info_error;
            }

            // 初始化动态密码

            AppController.getOtpManager().init(context);


            // 检查通知表中是否有数据
            if (DatabaseManager.getSysMessageStore().countTable() == 0) {
                // Here are init the notice,and add the system chat USER.
                AppController.getSyncManager().initNotice();
            }

            // 未处理完的通知由 MiXunService 启动时的 OfflineMessageTask 向服务器索要并下载相应的文件


            //数据更新
            showProgress(R.string.login_updating);
            // The data upgrade runs last, after the profile database is loaded and notices are
            // initialised.
            new DataUpgrader().upgradeIfNeeded();

            showProgress(R.string.login_success);

        } catch (SQLiteException e){
            e.printStackTrace();
            // A database error at any stage is reported as a database-password error and a
            // ReportException as a timeout; other exceptions are not caught here.
            result = R.string.login_database_password_error;
            return result;
        } catch (ReportException e) {
            e.printStackTrace();
            result = R.string.login_timeout;
            return result;
        }

        // Reaching here, result still holds the 1 returned by loginInternal.
        return result;
    }

    /**
     * 显示进度的条
     */
    public abstract void showProgress(int resource);

}
