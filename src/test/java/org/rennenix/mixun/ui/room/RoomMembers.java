/*
 * Builds the shared fixture for the room tests: two users who are friends, and a room created
 * through AddRoomActivity. The create button drives the flow. Its first click creates the room and
 * turns its text to the invite label, the second opens the picker whose result invites the member,
 * and the label then turns to the start-chat text. The member's receive brings the invitation in,
 * and the device is logged back in as the owner. sheet picks entries from whichever action sheet
 * dialog is the latest.
 */
package org.rennenix.mixun.ui.room;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.ui.Screens;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Two friends on the stand-in server and a room: the owner creates it on AddRoomActivity and invites the
 * member, who joins when the invitation comes in from the inbox. The device ends logged in as the owner.
 */
public final class RoomMembers {

    public final ServerUser owner;
    public final ServerUser member;
    public final String roomId;

    /**
     * mask decides whether the masked-room checkbox is ticked before the room is created.
     */
    public RoomMembers(boolean mask) throws Exception {
        owner = ServerUser.create("owner", "abc123");
        member = ServerUser.create("member", "abc456");
        owner.befriend(member);

        AddRoomActivity add = Robolectric.buildActivity(AddRoomActivity.class).setup().get();
        add.roomNameInput.setText("team");
        add.maskRoomCheck.setChecked(mask);
        add.createButton.performClick();
        String invite = add.getString(R.string.room_create_invite_member);
        // The button's text is the only sign of progress that the constructor polls.
        Screens.waitFor("the room is created", () -> invite.contentEquals(add.createButton.getText()));
        add.createButton.performClick();
        Intent pick = Screens.next(add);
        // Returns to AddRoomActivity as the contact picker would, with the member's peer id.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("contacts", new String[] {member.peerId}));
        String chat = add.getString(R.string.room_create_start_chat);
        Screens.waitFor("the member is invited", () -> chat.contentEquals(add.createButton.getText()));
        // roomId is read only after both steps, when the activity holds the created room's id.
        roomId = add.roomId;

        member.receive();
        Screens.waitFor("the member joined", () -> DatabaseManager.getRoomStore().getRoom(roomId) != null);
        owner.login();
    }

    /** Picks the entry from the action sheet (BottomSheet) that shows. */
    public static void sheet(int entry) throws Exception {
        // Searches the latest dialog's view tree, depth first, for its first AdapterView.
        AdapterView<?> list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Only MenuItem items are matched by id; any other item type is skipped.
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == entry) {
                // A new row view is built from the adapter, so the click listener receives a real
                // view.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                Screens.settle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry + " in the action sheet");
    }

    private static AdapterView<?> find(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        // Only ViewGroups have their children visited; for any other view the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
