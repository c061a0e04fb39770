/*
 * Drives the key certificate round trip through the real screens. exportScreen opens the export
 * screen from the settings drawer entry, and export types one matching password and checks the
 * success toast. The test exports bob's certificate first, then alice's, reading each public key
 * right after its user is created and before the next create, because DatabaseManager.getProfile()
 * follows the latest user. It then drops alice's profile and imports her certificate from the
 * login screen through the file browser and its confirm dialog. Finally it imports bob's
 * certificate on the same importer.
 */
package org.rennenix.mixun.ui.key;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.rennenix.mixun.ui.Screens.fromDrawer;
import static org.rennenix.mixun.ui.Screens.next;
import static org.rennenix.mixun.ui.Screens.start;
import static org.rennenix.mixun.ui.Screens.toastAfter;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.StoragePaths;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.config.UserProfile;
import org.rennenix.mixun.ui.Screens;
import org.rennenix.mixun.ui.filebrowser.CertFileBrowserActivity;
import org.rennenix.mixun.ui.login.LoginActivity;
import org.rennenix.mixun.ui.setting.SettingActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class KeyCertTest {

    /**
     * Builds each adapter row's view to read its R.id.tv_name text, clicks the first exact match
     * and settles the screens; when no row matches it throws AssertionError, so a missing entry
     * fails the test instead of being skipped.
     */
    private static void tap(CertFileBrowserActivity browser, String name) throws Exception {
        ListView list = browser.listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                list.performItemClick(row, i, 0);
                Screens.settle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Each call opens a fresh export screen for whichever profile is current: the settings screen
     * from the drawer, then the activity that settings started next.
     */
    private static ExportKeyActivity exportScreen() throws Exception {
        SettingActivity setting = start(SettingActivity.class, fromDrawer(R.id.tv_setting));
        setting.findViewById(R.id.tv_export_key).performClick();
        return start(ExportKeyActivity.class, next(setting));
    }

    /**
     * Both fields get "123456", the same password the import later verifies with; the expected
     * toast is the success text followed by the path, so peer id "p1" expects
     * certificateDir/p1.cert.
     */
    private static File export(ExportKeyActivity export, String peerId) throws Exception {
        type(export, R.id.et_input, "123456");
        type(export, R.id.et_input_confirm, "123456");
        File cert = new File(StoragePaths.certificateDir, peerId + ".cert");
        assertEquals(export.getString(R.string.export_key_export_success) + cert.getPath(),
                toastAfter(export.findViewById(R.id.tv_export_key)));
        return cert;
    }

    @Test
    public void exportedCertificateImportsTheKeysAgain() throws Exception {
        ServerUser bob = ServerUser.create("bob", "abc456");
        byte[] bobKey = DatabaseManager.getProfile().getSecretKey().getPublicKey().toBytes();
        File bobCert = export(exportScreen(), bob.peerId);
        ServerUser alice = ServerUser.create("alice", "abc123");
        byte[] publicKey = DatabaseManager.getProfile().getSecretKey().getPublicKey().toBytes();
        ExportKeyActivity export = exportScreen();

        EditText input = export.findViewById(R.id.et_input);
        input.requestFocus();
        // Q then 1 are typed as key events, and only "1" is left, so the field's input keeps
        // digits and drops letters.
        for (int key : new int[] {KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_1}) {
            input.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        assertEquals("the password takes digits only", "1", input.getText().toString());
        // Five digits that match in both fields are still refused with the password error; the
        // export on the next lines then succeeds on the same screen with six digits.
        type(export, R.id.et_input, "12345");
        type(export, R.id.et_input_confirm, "12345");
        assertEquals(export.getString(R.string.export_key_password_error), toastAfter(export.findViewById(R.id.tv_export_key)));
        File cert = export(export, alice.peerId);

        // on a phone that has lost the profile, the login screen imports the certificate
        AppController.clearLoginState();
        // The profile is removed so the import has to rebuild it, and assertFalse confirms that
        // nothing is left beforehand.
        UserProfile.clear(alice.peerId);
        assertFalse(UserProfile.hasProfile(alice.peerId));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_import).performClick();
        ImportKeyActivity importer = start(ImportKeyActivity.class, next(login));
        importer.findViewById(R.id.tv_choose_file).performClick();
        // The browser was started for a result; the same intent is kept so receiveResult at the
        // end can answer that request.
        Intent browse = shadowOf(importer).getNextStartedActivityForResult().intent;
        CertFileBrowserActivity browser = start(CertFileBrowserActivity.class, browse);
        // Three directory taps and then the certificate file, in the order the browser descends.
        for (String dir : new String[] {"Download", "MiXun", "Certificate", cert.getName()}) {
            tap(browser, dir);
        }
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(browser.isFinishing());
        shadowOf(importer).receiveResult(browse, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        assertEquals(cert.getPath(), ((TextView) importer.findViewById(R.id.tv_file_path)).getText().toString());

        type(importer, R.id.et_peerid, alice.peerId);
        type(importer, R.id.et_login_password, "abc123");
        // "654321" differs from the export password "123456"; the error toast comes, and the
        // profile is still absent, so a failed import leaves no profile behind.
        type(importer, R.id.et_verify_password, "654321");
        assertEquals(importer.getString(R.string.import_key_digital_password_error), toastAfter(importer.findViewById(R.id.tv_import_key)));
        assertFalse(UserProfile.hasProfile(alice.peerId));
        type(importer, R.id.et_verify_password, "123456");
        assertEquals(importer.getString(R.string.import_key_cert_import_success), toastAfter(importer.findViewById(R.id.tv_import_key)));
        // The imported key must equal the one read from alice's profile before her export.
        assertArrayEquals(publicKey, UserProfile.load(alice.peerId).getSecretKey().getPublicKey().toBytes());

        // a second certificate in the same run
        shadowOf(importer).receiveResult(browse, android.app.Activity.RESULT_OK, new Intent().putExtra("filename", bobCert.getPath()));
        type(importer, R.id.et_peerid, bob.peerId);
        type(importer, R.id.et_login_password, "abc456");
        assertEquals(importer.getString(R.string.import_key_cert_import_success), toastAfter(importer.findViewById(R.id.tv_import_key)));
        assertArrayEquals(bobKey, UserProfile.load(bob.peerId).getSecretKey().getPublicKey().toBytes());
    }
}
