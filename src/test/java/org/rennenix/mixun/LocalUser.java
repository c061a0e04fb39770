package org.rennenix.mixun;

import static org.junit.Assert.assertTrue;

import org.abstractj.kalium.keys.KeyPair;
import org.abstractj.kalium.keys.SigningKey;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.config.UserProfile;

/**
 * A user whose profile and databases are loaded on this device, reached through the app's own classes
 * the way ui.login.LoginWorker leaves them after createSession (the licence check is not touched).
 * The app keeps its first Application context and storage paths in statics, so what one test stores
 * stays for the next: each test takes its own user name and calls leave(userName) at its end.
 */
public final class LocalUser {

    private LocalUser() {
    }

    /** New key pairs, a stored profile and all databases loaded for userName. */
    public static UserProfile create(String userName, String password) {
        AppController.clearLoginInfo(false);
        SigningKey signKeys = new SigningKey();
        KeyPair encKeys = new KeyPair();
        Preferences.getInstance().storeMonkeyAndDecrypt(password);
        UserProfile profile = UserProfile.create(userName, password, encKeys, signKeys);
        DatabaseManager.setProfile(profile);
        load(userName);
        return profile;
    }

    /** Lets go of the databases and caches as a restart does, then loads the stored profile again. */
    public static UserProfile reload(String userName) {
        AppController.clearLoginInfo(false);
        load(userName);
        return DatabaseManager.getProfile();
    }

    /** Logs out as AppController.logoutAndRedirect does and deletes the stored profile. */
    public static void leave(String userName) {
        AppController.clearLoginState();
        UserProfile.clear(userName);
    }

    private static void load(String userName) {
        assertTrue("profile and databases load", DatabaseManager.loadProfile(userName));
    }
}
