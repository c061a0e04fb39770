/*
 * Drives the password change reached from the settings screen through two inputs the screen
 * refuses, then one change the server takes while the following check of the magic key fails. The
 * magic key is put in the profile before any screen starts. The app PSK is read just before the
 * third attempt, so a different value afterwards shows that the check ran.
 */
package org.rennenix.mixun.ui.setting.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.rennenix.mixun.ui.Screens.fromDrawer;
import static org.rennenix.mixun.ui.Screens.next;
import static org.rennenix.mixun.ui.Screens.start;
import static org.rennenix.mixun.ui.Screens.toastAfter;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.ui.setting.SettingActivity;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * Sets the old, new and repeated fields together, so each attempt states its whole input
     * instead of keeping text from the one before.
     */
    private static void type(UpdatePasswordActivity screen, String old, String password, String again) {
        ((TextView) screen.findViewById(R.id.et_old_password)).setText(old);
        ((TextView) screen.findViewById(R.id.et_new_password)).setText(password);
        ((TextView) screen.findViewById(R.id.et_confirm_new_password)).setText(again);
    }

    @Test
    public void theFailedLicenceRecheckRollsTheServerPasswordBack() throws Exception {
        ServerUser alice = ServerUser.create("alice", "abc123");
        // what LoginWorker.syncMagicKey stores in the profile; KeyProvider holds no key material, so neither does this
        Preferences.getInstance().setMagicKey(Preferences.getInstance().createMagicKey(alice.password));
        SettingActivity setting = start(SettingActivity.class, fromDrawer(R.id.tv_setting));
        setting.findViewById(R.id.tv_edit_pwd).performClick();
        UpdatePasswordActivity screen = start(UpdatePasswordActivity.class, next(setting));

        // Empty new and repeated passwords are equal, so the expected toast can only come from the
        // emptiness check, not from the comparison.
        type(screen, "abc123", "", "");
        assertEquals(screen.getString(R.string.pwd_password_not_null), toastAfter(screen.confirmButton));
        type(screen, "abc123", "abc456", "abc457");
        assertEquals(screen.getString(R.string.pwd_password_not_equal), toastAfter(screen.confirmButton));

        // the server takes the new password; the re-check (the magic key under the new password) is refused
        String magic = DatabaseManager.getProfile().getAppPsk();
        type(screen, "abc123", "abc456", "abc456");
        assertEquals(screen.getString(R.string.pwd_update_password_failed), toastAfter(screen.confirmButton));
        // After the failure the screen closes itself rather than staying open for another try.
        assertTrue(screen.isFinishing());
        assertNotEquals("the re-check ran", magic, DatabaseManager.getProfile().getAppPsk());
        assertNull("the new password is rolled back", AppController.getServiceManager().login(alice.peerId, "abc456"));
        // Login still succeeds with the old password, so the account stays usable once the change
        // is undone.
        assertNotNull(AppController.getServiceManager().login(alice.peerId, "abc123"));
    }
}
