/*
 * Checks the room recovery screen opened from settings, for a room whose keys the stored magic key
 * cannot open. The room must be listed, and asking for its keys must bring the decrypt-failure
 * count back to 0. Leaving the room from the long-press sheet must then empty the list and remove
 * the room from the room store.
 */
package org.rennenix.mixun.ui.setting.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.ui.Screens;
import org.rennenix.mixun.ui.room.RoomMembers;
import org.rennenix.mixun.ui.setting.SettingActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RoomRecoveryTest {

    @Test
    public void aRoomWhoseKeysNoLongerOpenIsListedItsKeysAskedForAndLeft() throws Exception {
        RoomMembers room = new RoomMembers(false);
        // the magic key synced at a later login (the password changed elsewhere) no longer opens the room keys
        Preferences.getInstance().setMagicKey(Preferences.getInstance().createMagicKey("abc999"));
        // 3 only gives a non-zero start, so reading 0 after the key request shows that the request
        // reset the count.
        DatabaseManager.getProfile().setDecryptFailedCount(3);
        SettingActivity setting = Screens.start(SettingActivity.class, Screens.fromDrawer(R.id.tv_setting));
        setting.findViewById(R.id.tv_recovery_room).performClick();
        RoomRecoveryActivity recovery = Screens.start(RoomRecoveryActivity.class, Screens.next(setting));
        Screens.waitFor("the room is listed", () -> recovery.adapter.getCount() == 1);

        recovery.findViewById(R.id.tv_confirm).performClick();
        Screens.waitFor("the keys are asked for", () -> "请求发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, DatabaseManager.getProfile().getDecryptFailedCount());

        ListView list = (ListView) recovery.findViewById(R.id.lv_room);
        // The listener is called directly with no item view, at position and id 1, and the exit
        // action is then picked from the sheet that opens.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        RoomMembers.sheet(R.id.action_menu_room_exit);
        Screens.waitFor("the room is left", () -> recovery.adapter.getCount() == 0);
        assertNull(DatabaseManager.getRoomStore().getRoom(room.roomId));
    }
}
