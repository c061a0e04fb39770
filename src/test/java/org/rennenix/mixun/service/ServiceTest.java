/*
 * Exercises the push service end to end against the server from ServerUser.server(). Alice's
 * session starts MiXunService, which opens her push connection and starts CoreService. A friend
 * request bob sends while that connection is held open then reaches her over the next push
 * connection, where it is acknowledged, stored and notified. A dropped connection is reopened, and
 * a login with alice's account made through the service manager sends this device back to the
 * login screen with its session key cleared. Both helpers poll app state for the waits: notified
 * scans posted notifications and requestFrom scans the new-friend store.
 */
package org.rennenix.mixun.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.api.ResultCode;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.PeerNotice;
import org.rennenix.mixun.ui.Screens;
import org.rennenix.mixun.ui.login.LoginActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Test
    public void aFriendRequestArrivesOverThePushConnectionIsAckedTheConnectionComesBackAndALoginElsewhereLogsOut() throws Exception {
        StandIn server = ServerUser.server();
        ServerUser alice = ServerUser.create("alice", "abc123");
        ServerUser bob = ServerUser.create("bob", "abc456");
        alice.login();
        // Flags 0 and start id 1; the later restart passes start id 2, as a second start command
        // would.
        ServiceController<MiXunService> service = Robolectric.buildService(MiXunService.class).create().startCommand(0, 1);
        // Both sides are polled together: the server seeing alice's connection and the app marking
        // itself online can become true at different moments.
        Screens.waitFor("the push connection opens", () -> server.pushOpen(alice.peerId) && AppState.getInstance().isOnline());
        // getNextStartedService takes the first service the application has started, so
        // CoreService must be the first one started.
        assertEquals("its keep-alive twin is started", CoreService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The channel id of the service's last foreground notification must name a channel the
        // NotificationManager knows, or the assertion below fails.
        String channel = shadowOf(service.get()).getLastForegroundNotification().getChannelId();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("the foreground notification has a channel", channel != null && nm.getNotificationChannel(channel) != null);

        // bob, on this phone, asks alice to be his friend; the server still holds her connection open, so it is
        // pushed there and kept until acknowledged; it comes over her next push connection, not the inbox
        bob.login();
        // Sent with bob's session because bob logged in last; the message text is checked again on
        // arrival.
        assertEquals(ResultCode.SUCCESS, AppController.getServiceManager().inviteFriend(alice.peerId, "hello alice"));
        // Switching back to alice before the restart makes the push connection that opens next
        // hers.
        alice.login();
        service.startCommand(0, 2); // as the wake-up alarm starts it again
        // Four things must hold at once: bob's notice is stored, AppState.lastError is set, the
        // server holds nothing pending for alice (the push was acknowledged), and a notification
        // with the expected text is posted.
        Screens.waitFor("the request arrives over the push connection, is acknowledged and told of", () -> requestFrom(bob.peerId) != null
                && AppState.lastError != null && server.pending(alice.peerId) == 0 && notified("好友添加信息"));
        assertEquals("hello alice", requestFrom(bob.peerId).msg);

        // dropPush must report true before the wait for the reconnect.
        assertTrue(server.dropPush(alice.peerId));
        Screens.waitFor("the connection comes back", () -> server.pushOpen(alice.peerId));

        // alice logs in on another phone: this one is logged out
        assertTrue(AppController.getServiceManager().login(alice.peerId, alice.password) != null);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        Screens.waitFor("logged out", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The logout clears the stored session key; null and "" both pass isEmpty.
        assertTrue(TextUtils.isEmpty(Preferences.getInstance().getSessionKey()));
        service.destroy();
    }

    /**
     * Returns true on the first notification whose EXTRA_TEXT equals text; String.valueOf turns a
     * missing extra into "null" instead of failing, and false comes back when none match.
     */
    private static boolean notified(String text) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * getAll is read as a raw list: entries that are not PeerNotice are skipped, the first notice
     * from peerId wins, and null means none yet.
     */
    private static PeerNotice requestFrom(String peerId) {
        for (Object o : (List<?>) DatabaseManager.getNewFriendStore().getAll()) {
            if (o instanceof PeerNotice && peerId.equals(((PeerNotice) o).peerId)) {
                return (PeerNotice) o;
            }
        }
        return null;
    }
}
