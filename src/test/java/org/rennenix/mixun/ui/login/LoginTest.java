/*
 * Covers the login screen from its prefilled start to the licence check: an empty id and a wrong
 * password each give their own toast. The right password passes the server, but the licence check
 * refuses, which leaves the fields enabled, no session key and no next screen.
 * LoginTask.handleResult is then called directly to check where a passed login goes.
 */
package org.rennenix.mixun.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.rennenix.mixun.ui.Screens.toastAfter;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.ui.GuideActivity;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.ui.Screens;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginEndsAtTheLicenceCheck() throws Exception {
        ServerUser alice = ServerUser.create("alice", "abc123");
        // start only queues an intent on the application; building the screen from that intent is
        // what prefills the peer id field.
        LoginActivity.start(alice.peerId, null);
        LoginActivity login = Screens.start(LoginActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        EditText user = login.findViewById(R.id.et_peerid);
        EditText password = login.findViewById(R.id.et_password);
        View action = login.findViewById(R.id.tv_action);
        assertEquals(alice.peerId, user.getText().toString());

        user.setText("");
        password.setText("abc123");
        assertEquals(login.getString(R.string.login_username_or_password_null), toastAfter(action));

        user.setText(alice.peerId);
        password.setText("abc124");
        assertEquals(login.getString(R.string.login_username_or_password_error), toastAfter(action));

        // the right password passes the server; the licence check refuses
        password.setText("abc123");
        // The login result comes asynchronously, so the toast count is recorded and waitFor polls
        // until a newer toast appears.
        int shown = ShadowToast.shownToastCount();
        action.performClick();
        login.onBackPressed();
        assertFalse("Back waits while logging in", login.isFinishing());
        Screens.waitFor("the login ends", () -> ShadowToast.shownToastCount() > shown);
        assertEquals(login.getString(R.string.login_update_data_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(user.isEnabled() && password.isEnabled());
        assertEquals("", Preferences.getInstance().getSessionKey());
        assertNull("no screen follows", shadowOf(login).getNextStartedActivity());
        // Once the login has ended, the same back press that was ignored during it finishes the
        // screen.
        login.onBackPressed();
        assertTrue(login.isFinishing());

        // behind the check: a passed login opens the guide after the first login (or an update), then the main screen
        Preferences.getInstance().setLastVersionCode(100); // as on a phone that has not run this version yet
        new LoginTask(login).handleResult(1);
        assertEquals(GuideActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The second identical call opens the main screen, so after the first call the guide does
        // not show again for the same version state.
        new LoginTask(login).handleResult(1);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
