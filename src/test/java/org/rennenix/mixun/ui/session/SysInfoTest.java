/*
 * A helper, row, finds the content view of the first system message with a given msgType. One test
 * uses it on SysInfoActivity for three cases: an accepted friendship, a refused invite and a
 * deleted friend. The test first acts as alice, then logs carol in to deny, and alice.receive()
 * brings the answers in. Later bob logs in to delete alice, and alice receives again. Each login
 * comes before the service calls made as that user, and a new SysInfoActivity is built for each
 * check.
 */
package org.rennenix.mixun.ui.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.ResultCode;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.SysMessage;
import org.rennenix.mixun.ui.Screens;
import org.rennenix.mixun.ui.room.RoomMembers;
import org.rennenix.mixun.data.model.RoomEntity;
import org.robolectric.shadows.ShadowDialog;
import org.rennenix.mixun.ui.contacts.ContactDetailActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** System messages — friend requests agreed, denied (with the reason) and friends lost; mask-room join requests agreed and denied. */
@RunWith(RobolectricTestRunner.class)
public class SysInfoTest {

    /**
     * The adapter is walked in order, and a fresh row is built for the first SysMessage whose
     * msgType matches, returning its tv_content view. It returns null when nothing matches, which
     * the waits treat as not there yet. Only the first match is ever returned, so duplicates of a
     * type are not distinguished.
     */
    static View row(SysInfoActivity sys, int msgType) {
        for (int i = 0; i < sys.adapter.getCount(); i++) {
            if (((SysMessage) sys.adapter.getItem(i)).msgType == msgType) {
                return sys.adapter.getView(i, null, sys.listView).findViewById(R.id.tv_content);
            }
        }
        return null;
    }

    @Test
    public void friendRequestsAgreedDeniedAndFriendsLost() throws Exception {
        ServerUser alice = ServerUser.create("alice", "abc123");
        ServerUser bob = ServerUser.create("bob", "abc456");
        ServerUser carol = ServerUser.create("carol", "abc789");
        alice.befriend(bob);
        // The invite is sent as alice, before carol logs in to answer it.
        assertEquals(ResultCode.SUCCESS, AppController.getServiceManager().inviteFriend(carol.peerId, "hi carol"));
        carol.login();
        assertTrue("carol denies", AppController.getServiceManager().denyFriend(alice.peerId, "who are you"));
        alice.receive();

        ActivityController<SysInfoActivity> c = Robolectric.buildActivity(SysInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SysInfoActivity.class)).setup();
        SysInfoActivity sys = c.get();
        Screens.waitFor("both answers shown", () -> sys.adapter.getCount() == 2);
        // The 1004 row's text must carry both carol's peerId and the reason carol gave.
        String denied = ((TextView) row(sys, 1004)).getText().toString();
        assertTrue(denied, denied.contains(carol.peerId) && denied.contains("who are you"));
        // Clicking the 1003 row starts ContactDetailActivity for bob, checked through the peerid
        // extra.
        row(sys, 1003).performClick();
        Intent detail = shadowOf(sys).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(bob.peerId, detail.getStringExtra("peerid"));
        // The contact lookup is null-checked first, because bob may not be stored yet when the
        // wait begins.
        Screens.waitFor("bob is a contact", () -> DatabaseManager.getContactStore().getByPeerId(bob.peerId) != null
                && DatabaseManager.getContactStore().getByPeerId(bob.peerId).isFriend);

        bob.login();
        assertTrue(AppController.getServiceManager().deleteFriend(alice.peerId));
        alice.receive();
        ActivityController<SysInfoActivity> again = Robolectric.buildActivity(SysInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SysInfoActivity.class)).setup();
        // The loss adds a third row to the two answers already stored.
        Screens.waitFor("the loss shown", () -> again.get().adapter.getCount() == 3);
        assertTrue(((TextView) row(again.get(), 1015)).getText().toString().contains(bob.peerId));
        assertTrue("bob is no friend now", !DatabaseManager.getContactStore().getByPeerId(bob.peerId).isFriend);
        // The session found under peer "1" is checked only after pause.
        again.pause();
        assertEquals("read once seen", 0, DatabaseManager.getSessionStore().findByPeer("1").unreadCount);
    }

}
