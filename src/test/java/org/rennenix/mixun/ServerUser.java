package org.rennenix.mixun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.abstractj.kalium.keys.KeyPair;
import org.abstractj.kalium.keys.SigningKey;
import org.json.JSONArray;
import org.rennenix.mixun.api.ApiClient;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.config.UserProfile;
import org.rennenix.mixun.connection.MessageUtils;
import org.rennenix.mixun.data.model.ProfileRecord;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIn;

/**
 * A user registered on the stand-in server as the register wizard registers one (ProfileFragment:
 * registerMixunId, confirmRegistration, registerPubkeyAuth, updateBusinessCard), and logged in on this
 * device in the state LoginWorker leaves once the licence check has passed: session key, profile and
 * databases loaded, the magic key stored as syncMagicKey stores it. The licence check itself is never
 * run or passed, and no key material is made (KeyProvider holds none).
 */
public final class ServerUser {

    private static StandIn server;

    public final String peerId;
    public final String nickname;
    public final String password;
    private final KeyPair encKeys = new KeyPair();
    private final SigningKey signKeys = new SigningKey();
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

    /**
     * Makes this user and {@code other} friends as the app does it: this user invites (SendVerifyTask), the other
     * agrees (AcceptRequestTask); this user is the device's user again afterwards.
     */
    public void befriend(ServerUser other) throws Exception {
        login();
        assertEquals("invitation sent", org.rennenix.mixun.api.ResultCode.SUCCESS,
                AppController.getServiceManager().inviteFriend(other.peerId, java.util.UUID.randomUUID().toString()));
        other.login();
        assertEquals("invitation agreed", org.rennenix.mixun.api.OperationResult.SUCCESS,
                AppController.getConnectionManager().agreeFriend(peerId));
        login();
    }

    /** Makes this user the device's logged-in user again (as after switching accounts on one phone). */
    public UserProfile login() throws Exception {
        org.rennenix.mixun.ui.Screens.tasksDone(); // the previous user's background jobs end first
        AppController.clearLoginInfo(false);
        Preferences.getInstance().storeMonkeyAndDecrypt(password);
        if (!DatabaseManager.hasProfile(peerId)) {
            DatabaseManager.setProfile(UserProfile.create(peerId, password, encKeys, signKeys));
        }
        Preferences.getInstance().setSessionKey(sessionKey);
        Preferences.getInstance().setLastLoginPeerId(peerId);
        // as LoginTask stores it once a passed login has shown this version's guide (the service waits for it)
        Preferences.getInstance().setLastVersionCode(org.rennenix.mixun.util.DeviceUtils.getVersionCode(
                org.robolectric.RuntimeEnvironment.getApplication()));
        ApiClient.clearInstance();
        assertTrue("profile and databases load", DatabaseManager.loadProfile(peerId));
        if (android.text.TextUtils.isEmpty(DatabaseManager.getProfile().getAppPsk())) {
            // What LoginWorker.syncMagicKey stores once checkLicense has passed (the check is not run here;
            // KeyProvider holds no key material).
            Preferences.getInstance().setMagicKey(Preferences.getInstance().createMagicKey(password));
        }
        return DatabaseManager.getProfile();
    }

    /** Logs this user in and takes what the server holds for them as OfflineMessageTask takes the inbox. */
    public void receive() throws Exception {
        login();
        JSONArray list = AppController.getServiceManager().getInbox().optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            MessageUtils.dispatch(list.optJSONObject(i));
        }
    }

    /** Logs this user in with the app's service running and its push connection open (sending needs it). */
    public org.robolectric.android.controller.ServiceController<org.rennenix.mixun.service.MiXunService> online() throws Exception {
        login();
        org.robolectric.android.controller.ServiceController<org.rennenix.mixun.service.MiXunService> service =
                org.robolectric.Robolectric.buildService(org.rennenix.mixun.service.MiXunService.class).create().startCommand(0, 1);
        org.rennenix.mixun.ui.Screens.waitFor("online", () -> server.pushOpen(peerId)
                && org.rennenix.mixun.api.AppState.getInstance().isOnline());
        return service;
    }

    /** befriend, then each side keeps the other as a contact as the app does: the agreeing side as
     * AcceptRequestTask does, this side from the FriendResponse in its inbox; this user is logged in after. */
    public void befriendWithContacts(ServerUser other) throws Exception {
        befriend(other);
        other.receive();
        AppController.getNetworkManager().refreshPeer(peerId);
        receive();
        org.rennenix.mixun.ui.Screens.waitFor("the friend is a contact", () ->
                DatabaseManager.getContactStore().getByPeerId(other.peerId) != null);
    }
}
