/*
 * One test creates a room through RoomMembers(true) and makes its member friends with carol and
 * dave. The member then sends one invite request for both friends to the managers, using the
 * room's stored key pair. Once the owner receives, SysInfoActivity must show three rows. The owner
 * agrees to the first row of type 1013, shown by a row of type 1006, and denies the next one with
 * the reason "full", shown by a row of type 1007. Rows are located through SysInfoTest.row, which
 * returns the first matching type in adapter order.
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
public class SysInfoMaskTest {

    @Test
    public void maskRoomJoinRequestsAgreedAndDenied() throws Exception {
        RoomMembers room = new RoomMembers(true);
        ServerUser carol = ServerUser.create("carol", "abc789");
        ServerUser dave = ServerUser.create("dave", "abc000");
        room.member.befriendWithContacts(carol);
        room.member.befriendWithContacts(dave);
        RoomEntity r = DatabaseManager.getRoomStore().getRoom(room.roomId); // the member asks, as RoomInviteTask does
        AppController.getSyncManager().sendInviteToManagers(room.roomId, new String[] {carol.peerId, dave.peerId}, "friends", r.privateKey, r.publicKey);
        room.owner.receive();

        SysInfoActivity sys = Robolectric.buildActivity(SysInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SysInfoActivity.class)).setup().get();
        // All three rows must be present before any long press, so both 1013 rows exist when row()
        // searches.
        Screens.waitFor("two requests after the friend's answer", () -> sys.adapter.getCount() == 3);
        SysInfoTest.row(sys, 1013).performLongClick();
        RoomMembers.sheet(R.id.action_menu_agree);
        Screens.waitFor("agreed", () -> SysInfoTest.row(sys, 1006) != null);
        // row() returns the first 1013 match at the moment of the call, so this long press targets
        // whichever such row is first after the agree.
        SysInfoTest.row(sys, 1013).performLongClick();
        RoomMembers.sheet(R.id.action_menu_deny);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("full");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor("denied", () -> SysInfoTest.row(sys, 1007) != null);
    }
}
