/*
 * Runs the registration wizard against the test server. The first test walks the username,
 * password and avatar steps. It then checks the server-issued peer id, the stored profile, the
 * last-login id and the two avatar files, and checks that the following login is refused at the
 * licence check with no session left, so a fresh start routes to the login screen. The second test
 * recreates the activity mid-wizard and on the finish step, and expects the typed name and the
 * finish view to survive.
 */
package org.rennenix.mixun.ui.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.rennenix.mixun.ui.Screens.toastAfter;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.api.ContactManager;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.UserProfile;
import org.rennenix.mixun.data.model.ProfileRecord;
import org.rennenix.mixun.ui.Screens;
import org.rennenix.mixun.ui.SplashActivity;
import org.rennenix.mixun.ui.login.LoginActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void wizardRegistersOnTheServerThenLogsInUpToTheLicenceCheck() throws Exception {
        // Only the server is started; no user exists, so "carol" is created by the wizard itself.
        ServerUser.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_regist).performClick();
        RegisterActivity regist = Screens.start(RegisterActivity.class, Screens.next(login));

        // id: an empty name is refused
        assertEquals(regist.getString(R.string.regist_one_input_username_tip), toastAfter(regist.findViewById(R.id.btn_next)));
        ((EditText) regist.findViewById(R.id.et_username)).setText("carol");
        regist.findViewById(R.id.btn_next).performClick();
        Screens.settle();

        // password: letters and digits only
        EditText password = regist.findViewById(R.id.et_password);
        EditText again = regist.findViewById(R.id.et_repassword);
        // Both fields hold the same "abc_123", so the refusal comes from the underscore, not from
        // a mismatch.
        password.setText("abc_123");
        again.setText("abc_123");
        assertEquals(regist.getString(R.string.regist_two_password_error_tip), toastAfter(regist.findViewById(R.id.btn_next)));
        password.setText("abc123");
        again.setText("abc123");
        regist.findViewById(R.id.btn_next).performClick();
        Screens.settle();

        // profile: avatar, then the server hands out an id and stores the card and the avatar
        Screens.pickAvatar(regist, R.id.iv_icon);
        regist.findViewById(R.id.btn_next).performClick();
        // Registration is asynchronous; R.id.tv_peerid exists only on the finish step, so its
        // appearance signals that the server answered.
        Screens.waitFor("registered", () -> regist.findViewById(R.id.tv_peerid) != null);
        String peerId = ((TextView) regist.findViewById(R.id.tv_peerid)).getText().toString();
        assertEquals(peerId, regist.getPeerId());
        assertTrue(UserProfile.hasProfile(peerId));
        assertEquals(peerId, Preferences.getInstance().getLastLoginPeerId());
        // The avatar is expected twice, under bigheads and under heads, each named peerId.png,
        // below the directory given by the mixun.oss.dir system property.
        File icons = new File(System.getProperty("mixun.oss.dir"), "mixun-icon");
        assertTrue(new File(icons, "bigheads/" + peerId + ".png").isFile() && new File(icons, "heads/" + peerId + ".png").isFile());

        assertTrue("no session is left for a start without login", TextUtils.isEmpty(Preferences.getInstance().getSessionKey()));

        // log in: the licence check refuses, and a new start opens the login screen, not the main screen
        assertEquals(regist.getString(R.string.login_failed), toastAfter(regist.findViewById(R.id.btn_next)));
        assertFalse(regist.isFinishing());
        assertTrue(TextUtils.isEmpty(Preferences.getInstance().getSessionKey()));
        // getNextStartedActivity removes each intent it returns, so the empty loop drains
        // everything regist started.
        while (org.robolectric.Shadows.shadowOf(regist).getNextStartedActivity() != null) {
            // the avatar pickers opened before
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), Screens.next(splash).getComponent().getClassName());
        // Creating a second user makes the card lookup run as another account; its subtitle must
        // carry the name registered earlier.
        ServerUser.create("dave", "abc789"); // another user reads the card
        ProfileRecord card = ContactManager.getInstance().fetchPeerInfo(peerId);
        assertEquals("carol", card.getSubtitle());
    }

    @Test
    public void theUsernameAndFinishStepsShowAgainWhenTheScreenIsRecreated() throws Exception {
        ServerUser.server();
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        Screens.settle();
        ((EditText) screen.get().findViewById(R.id.et_username)).setText("carol");
        // Recreating right after typing must keep the username in the field; the next step then
        // reports it through getUsername.
        screen.recreate();
        Screens.settle();
        RegisterActivity regist = screen.get();
        assertEquals("carol", ((EditText) regist.findViewById(R.id.et_username)).getText().toString());
        regist.findViewById(R.id.btn_next).performClick();
        Screens.settle();
        assertEquals("carol", regist.getUsername());
        ((EditText) regist.findViewById(R.id.et_password)).setText("abc123");
        ((EditText) regist.findViewById(R.id.et_repassword)).setText("abc123");
        regist.findViewById(R.id.btn_next).performClick();
        Screens.settle();
        Screens.pickAvatar(regist, R.id.iv_icon);
        regist.findViewById(R.id.btn_next).performClick();
        Screens.waitFor("registered", () -> regist.findViewById(R.id.tv_peerid) != null);

        screen.recreate(); // and on the last step
        Screens.settle();
        assertTrue("the finish step shows", screen.get().findViewById(R.id.tv_peerid) != null);
    }
}
