package org.rennenix.mixun;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.rennenix.mixun.api.ApiClient;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.config.UserProfile;
import org.rennenix.mixun.data.model.ProfileRecord;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIn;

/**
 * A user registered on the stand-in server as the register wizard registers one (ProfileFragment:
 * registerMixunId, confirmRegistration, registerPubkeyAuth, updateBusinessCard), and logged in on this
 * device in the state LoginWorker leaves once the licence check has passed: session key, profile and
 * databases loaded. The licence check itself is never run or passed.
 */
public final class ServerUser {

    private static StandIn server;

    public final String peerId;
    public final String nickname;
    public final String password;
    private final org.abstractj.kalium.c.a encKeys = new org.abstractj.kalium.c.a();
    private final org.abstractj.kalium.c.d signKeys = new org.abstractj.kalium.c.d();
    private String sessionKey;

    /** The stand-in server on a free loopback port, the app pointed at it (once per test JVM). */
    public static StandIn server() throws Exception {
        if (server == null) {
            File storage = Files.createTempDirectory("mixun-oss").toFile();
            System.setProperty("mixun.oss.dir", storage.getPath());
            server = StandIn.start(0).setSystemProperties();
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return server;
    }

    private ServerUser(String nickname, String password) throws Exception {
        server();
        this.nickname = nickname;
        this.password = password;
        ApiClient client = new ApiClient(encKeys, signKeys);
        peerId = client.registerMixunId();
        assertNotNull("an id is handed out", peerId);
        assertTrue("registration confirmed", client.confirmRegistration(peerId));
        client.setSelfId(peerId);
        assertTrue("password registered", client.registerPubkeyAuth(peerId, password));
        sessionKey = client.login(peerId, password);
        assertNotNull("a session key", sessionKey);
        Preferences.getInstance().setSessionKey(sessionKey);
        ProfileRecord card = new ProfileRecord();
        card.setSubtitle(nickname);
        assertTrue("business card stored", client.updateBusinessCard(card));
    }

    /** Registers a new user on the stand-in server and makes it this device's logged-in user. */
    public static ServerUser create(String nickname, String password) throws Exception {
        ServerUser user = new ServerUser(nickname, password);
        user.login();
        return user;
    }

    /** Makes this user the device's logged-in user again (as after switching accounts on one phone). */
    public UserProfile login() {
        AppController.clearLoginInfo(false);
        Preferences.getInstance().storeMonkeyAndDecrypt(password);
        if (!DatabaseManager.hasProfile(peerId)) {
            DatabaseManager.setProfile(UserProfile.create(peerId, password, encKeys, signKeys));
        }
        Preferences.getInstance().setSessionKey(sessionKey);
        Preferences.getInstance().setLastLoginPeerId(peerId);
        ApiClient.clearInstance();
        assertTrue("profile and databases load", DatabaseManager.loadProfile(peerId));
        return DatabaseManager.getProfile();
    }
}
