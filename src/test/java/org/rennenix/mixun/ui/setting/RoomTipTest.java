/*
 * Two tests use RoomTipActivity, opened from Settings, over a room from RoomMembers(false).
 * Turning that room's switch off must change its server status from "1" to "0", and the stored
 * tipStatus to 0. Choosing the select-all menu item must store a tip status of 0 for the room.
 * Both tests wait for the list's single child before touching it.
 */
package org.rennenix.mixun.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.ui.Screens;
import org.rennenix.mixun.ui.room.RoomMembers;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomTipTest {

    @Test
    public void switchingARoomsNotificationsOffIsSavedHereAndOnTheServer() throws Exception {
        RoomMembers room = new RoomMembers(false);
        // The server value must start at "1", so the later "0" can only come from the switch.
        assertEquals("1", AppController.getServiceManager().getRoomStatus(room.roomId, 300000));
        SettingActivity setting = Screens.start(SettingActivity.class, Screens.fromDrawer(R.id.tv_setting));
        setting.findViewById(R.id.tv_room_message).performClick();
        RoomTipActivity tips = Screens.start(RoomTipActivity.class, Screens.next(setting));
        ListView list = (ListView) tips.findViewById(R.id.lv_group_tip);
        Screens.waitFor("the room is listed", () -> list.getChildCount() == 1);
        // getChildAt only returns laid-out children, and the wait above ensures the single row
        // exists.
        CompoundButton button = (CompoundButton) list.getChildAt(0).findViewById(R.id.sb_group_tip);
        assertTrue(button.isChecked());

        button.setChecked(false);
        Screens.waitFor("saved on the server", () -> "0".equals(AppController.getServiceManager().getRoomStatus(room.roomId, 300000)));
        // The local value is read only after the server wait, so both updates must have landed.
        assertEquals(0, DatabaseManager.getRoomStore().getRoom(room.roomId).tipStatus);
    }

    @Test
    public void switchingAllRoomsNotificationsOffIsStored() throws Exception {
        RoomMembers room = new RoomMembers(false);
        SettingActivity setting = Screens.start(SettingActivity.class, Screens.fromDrawer(R.id.tv_setting));
        setting.findViewById(R.id.tv_room_message).performClick();
        RoomTipActivity tips = Screens.start(RoomTipActivity.class, Screens.next(setting));
        ListView list = (ListView) tips.findViewById(R.id.lv_group_tip);
        Screens.waitFor("the room is listed", () -> list.getChildCount() == 1);

        shadowOf(tips).clickMenuItem(R.id.option_menu_selectall);
        room.owner.login(); // a reload, once the task is done
        // The status is read after the reload, so it comes from the store rather than from memory.
        assertEquals(0, DatabaseManager.getRoomStore().getTipStatus(room.roomId));
    }
}
