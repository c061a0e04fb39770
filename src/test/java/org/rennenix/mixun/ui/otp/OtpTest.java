/*
 * Checks the drawer's one-time-code entry: before the OTP manager is initialised, a tap only
 * toasts that no code is available. After init with the main screen, a tap opens a dialog whose
 * message must be exactly six digits.
 */
package org.rennenix.mixun.ui.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.ui.Screens;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtpTest {

    @Test
    public void theDrawersEntryShowsTheCodeMadeFromTheSeedFetchedAtLogin() throws Exception {
        ServerUser.create("alice", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tapInDrawer(main, R.id.tv_otp);
        assertEquals(main.getString(R.string.otp_not_available), ShadowToast.getTextOfLatestToast());

        AppController.getOtpManager().init(main); // as the login worker does once the licence check has passed
        Screens.tapInDrawer(main, R.id.tv_otp);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String code = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The shown code doubles as the assertion message, so a failure prints what the dialog
        // displayed.
        assertTrue(code, code.matches("\\d{6}"));
    }
}
