/*
 * Plays a mask room between a member and its owner, each put online through RoomMembers and shut
 * down with tasksDone before the other comes online. The member sends a text and sees both masks
 * listed. The owner receives it, waits for the sender's mask head, opens the mask info from the
 * avatar and changes the mask, then sees both members on the owner's list. When the member comes
 * online again, its room store must hold the mask id the owner chose.
 */
package org.rennenix.mixun.ui.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.database.HeadDatabase;
import org.rennenix.mixun.service.MiXunService;
import org.rennenix.mixun.ui.Screens;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** For a mask room: the member screens of a member and of the owner, the owner changing a member's mask. */
@RunWith(RobolectricTestRunner.class)
public class MaskRoomTest {

    /**
     * start only queues the intent; the screen is built from the application's next started
     * intent.
     */
    private static RoomChatActivity chat(String roomId) throws Exception {
        RoomChatActivity.start(roomId, null);
        return Screens.start(RoomChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The row showing the text, -1 while there is none. */
    private static int row(RoomChatActivity chat, String text) {
        // Scans from the newest row backwards, so the latest message with that exact text wins; a
        // null-free match on msg is required.
        for (int i = chat.messageAdapter.getCount() - 1; i >= 0; i--) {
            if (text.equals(((MessageEntity) chat.messageAdapter.getItem(i)).msg)) {
                return i;
            }
        }
        return -1;
    }

    /** The member list as opened from the chat's room info. */
    private static <T extends android.app.Activity> T members(RoomChatActivity chat, Class<T> screen) throws Exception {
        // Goes through the options menu to room info and then the member list; the class argument
        // lets the same path open either the member's or the owner's list screen.
        shadowOf(chat).clickMenuItem(R.id.option_menu_room_info);
        NRoomInfoActivity info = Screens.start(NRoomInfoActivity.class, Screens.next(chat));
        info.findViewById(R.id.rl_member_list).performClick();
        return Screens.start(screen, Screens.next(info));
    }

    @Test
    public void maskRoomMembersAndChangeMask() throws Exception {
        ServerUser.server();
        // the mask heads, downloaded by LoginWorker behind the licence check
        assertTrue(HeadDatabase.updateHeadDatabase());
        RoomMembers room = new RoomMembers(true);
        ServiceController<MiXunService> service = room.member.online();
        RoomChatActivity chat = chat(room.roomId);
        chat.chatPanel.setContentText("hi masks");
        chat.findViewById(R.id.btn_chat_send).performClick();
        // The row is looked up again inside the condition, because it may appear before its status
        // reaches the value waited for.
        Screens.waitFor("the text is sent", () -> row(chat, "hi masks") >= 0
                && ((MessageEntity) chat.messageAdapter.getItem(row(chat, "hi masks"))).status == 200003);
        MaskRoomMemberActivity masks = members(chat, MaskRoomMemberActivity.class);
        Screens.waitFor("both masks listed", () -> masks.members.size() == 2);
        Screens.tasksDone();
        service.destroy();

        room.owner.receive();
        service = room.owner.online();
        RoomChatActivity own = chat(room.roomId);
        Screens.waitFor("the text is seen", () -> row(own, "hi masks") >= 0);
        int row = row(own, "hi masks");
        MessageEntity in = (MessageEntity) own.messageAdapter.getItem(row);
        // A one-element array lets the lambda keep the avatar view it built; the view counts as
        // ready once it has a click listener, and that same view is clicked afterwards.
        View[] avatar = new View[1];
        Screens.waitFor("the mask is known", () -> (avatar[0] = own.messageAdapter.getView(row, null, own.listView)
                .findViewById(R.id.iv_left_icon)).hasOnClickListeners());
        String head = DatabaseManager.getHeadStore().findByUuid(String.valueOf(in.maskId)).maskHead;
        Screens.waitFor("the mask's head downloads", () -> BitmapFileCache.getInstance().loadBitmap(head) != null);
        avatar[0].performClick();
        MaskRoleInfoActivity role = Screens.start(MaskRoleInfoActivity.class, Screens.next(own));
        assertEquals("the owner may change the mask", View.VISIBLE, role.findViewById(R.id.btn_change_role).getVisibility());
        // The role screen must start on the message's mask id; the change is detected only by
        // role.maskId moving away from this value.
        String old = role.maskId;
        assertEquals(String.valueOf(in.maskId), old);
        role.findViewById(R.id.btn_change_role).performClick();
        Screens.waitFor("a new mask", () -> !old.equals(role.maskId));
        MaskRoomMemberForOwnerActivity list = members(own, MaskRoomMemberForOwnerActivity.class);
        Screens.waitFor("both members listed", () -> list.allMembers.size() == 2);
        Screens.tasksDone();
        service.destroy();

        // role.maskId is read after the change, so the member's stored id is compared with the new
        // mask.
        service = room.member.online(); // the news comes when the member is online again
        Screens.waitFor("the member wears the new mask", () -> role.maskId.equals(DatabaseManager.getRoomStore().getMaskId(room.roomId)));
        service.destroy();
    }
}
