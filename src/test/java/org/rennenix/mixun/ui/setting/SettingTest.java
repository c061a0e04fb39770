/*
 * Two tests drive SettingActivity over a user seeded with one chat message, one room and one room
 * message. The first toggles the lock, picks the lock time and font size from list dialogs, and
 * flips enter-to-send, start-up and update checks. It then confirms clear-all, which must empty
 * rooms, sessions, both message stores and the image folder. The second sets the alert mode, posts
 * notifications through MessageSender, checks their defaults and channel, turns alerts off, and
 * switches off a room's alerts. pick chooses a dialog row, and receiveMessages supplies the seed
 * data.
 */
package org.rennenix.mixun.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.LocalUser;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.config.UserProfile;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.Screens;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void settingsAreKeptAndClearAllEmptiesTheMessages() throws Exception {
        UserProfile profile = LocalUser.create("10001", "pass1234");
        receiveMessages("room-1");
        SettingActivity setting = Screens.start(SettingActivity.class, Screens.fromDrawer(R.id.tv_setting));

        setting.findViewById(R.id.ll_lock_switch).performClick();
        assertTrue(Preferences.getInstance().isLockOpen());
        // The lock-time and hide options only appear once the lock is on, so the lock is turned on
        // before picking a lock time.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.ll_lock_ishide).getVisibility());
        // Row index 2 of the lock-time list yields 10 and the label "10 minutes". Row index 3 of
        // the font list yields a text size of 20, shown as "Extra large".
        pick(setting, R.id.ll_lockTime, 2);
        pick(setting, R.id.ll_font_size, 3);
        assertEquals(10, Preferences.getInstance().getLockTime());
        assertEquals(20, profile.getTextSize());
        assertEquals("10 minutes", ((TextView) setting.findViewById(R.id.tv_lockTime)).getText().toString());
        assertEquals("Extra large", ((TextView) setting.findViewById(R.id.tv_font_size)).getText().toString());

        setting.findViewById(R.id.ll_enter_send).performClick();
        setting.findViewById(R.id.ll_start_up).performClick();
        setting.findViewById(R.id.ll_auto_check).performClick();
        assertFalse(profile.isEnterSend());
        // The default read here is true, so false proves the click stored the value rather than it
        // being absent.
        assertFalse(setting.getSharedPreferences("mixun_auto_run_sp", Context.MODE_MULTI_PROCESS).getBoolean("mixun_auto_run", true));
        assertFalse(profile.isUpdateEnable());
        AlarmManager alarms = (AlarmManager) setting.getSystemService(Context.ALARM_SERVICE);
        // With update checks off no alarm is scheduled, and switching them back on at 586
        // schedules one.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        setting.findViewById(R.id.ll_auto_check).performClick();
        assertNotNull("hourly update check", shadowOf(alarms).getNextScheduledAlarm());

        setting.findViewById(R.id.tv_clear_data).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Clearing runs off the click, so each result is polled before the direct checks below.
        Screens.waitFor("rooms are cleared", () -> DatabaseManager.getRoomStore().listRooms().isEmpty());
        // This folder was created by receiveMessages, so its absence shows clear-all removed it.
        Screens.waitFor("images are cleared", () -> !new File(Preferences.getUserImageDir()).exists());
        assertNull("no cached room", DatabaseManager.getRoomStore().getRoom("room-1"));
        assertNull("no cached session", DatabaseManager.getSessionStore().findByPeer("10002"));
        assertEquals(0, DatabaseManager.getMessageStore().countByPeer("10002"));
        assertEquals(0, DatabaseManager.getRoomMessageStore().countByRoom("room-1"));
        assertTrue(DatabaseManager.getSessionStore().listSessions().isEmpty());
    }

    @Test
    public void alertModeAndRoomAlertsAreSaved() throws Exception {
        UserProfile profile = LocalUser.create("10001", "pass1234");
        receiveMessages("room-1");
        SettingActivity setting = Screens.start(SettingActivity.class, Screens.fromDrawer(R.id.tv_setting));

        setting.findViewById(R.id.tv_message_tip).performClick();
        MsgTipModeActivity tipMode = Screens.start(MsgTipModeActivity.class, Screens.next(setting));
        ((SwitchButton) tipMode.findViewById(R.id.sb_voice)).setChecked(false);
        // Turning voice off leaves a mode value of 2.
        assertEquals(2, profile.getMsgTipMode());
        NotificationManager notifications = (NotificationManager) tipMode.getSystemService(Context.NOTIFICATION_SERVICE);
        AppController.lastActionTime = 0L; // idle since the start, as in a new process (the other test touched it)
        MessageSender.notifyNewMessage("10002");
        // The notification posted under tag "10002" and id 1 keeps lights and vibration but no
        // default sound.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, shadowOf(notifications).getNotification("10002", 1).defaults);
        // The channel is looked up by the id the notification carries, and it must vibrate and
        // have no sound.
        NotificationChannel channel = notifications.getNotificationChannel(shadowOf(notifications).getNotification("10002", 1).getChannelId());
        assertTrue("the channel vibrates, silently", channel.shouldVibrate() && channel.getSound() == null);
        ((SwitchButton) tipMode.findViewById(R.id.sb_msg_tip)).setChecked(false);
        assertFalse(profile.isMsgTipStatus());
        // With alerts off the mode section is hidden, and the next notifyNewMessage posts nothing
        // under tag "10003".
        assertEquals(View.GONE, tipMode.findViewById(R.id.ll_message_tip).getVisibility());
        MessageSender.notifyNewMessage("10003");
        assertNull("no alert while alerts are off", shadowOf(notifications).getNotification("10003", 1));

        // Settings is still alive beneath the alert screen, so the room screen is started from it
        // as well.
        setting.findViewById(R.id.tv_room_message).performClick();
        RoomTipActivity roomTip = Screens.start(RoomTipActivity.class, Screens.next(setting));
        ListView rooms = roomTip.findViewById(R.id.lv_group_tip);
        Screens.waitFor("the room is listed", () -> rooms.getChildCount() == 1);
        assertEquals("Room one", ((TextView) rooms.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        SwitchButton alert = rooms.getChildAt(0).findViewById(R.id.sb_group_tip);
        assertTrue(alert.isChecked());
        alert.setChecked(false);
        // The toast is the only sign polled that the server call has finished.
        Screens.waitFor("the server is told", () -> ShadowToast.getLatestToast() != null);
        LocalUser.reload("10001");
        // The tip status is read after the reload, so it reflects what the store kept.
        assertEquals(0, DatabaseManager.getRoomStore().getTipStatus("room-1"));
    }

    /** Picks the row of a settings list dialog. */
    private static void pick(SettingActivity setting, int entryId, int row) throws Exception {
        // The row index is zero-based. The wait for more than row children guarantees that
        // getChildAt(row) is not null.
        setting.findViewById(entryId).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_setting_item);
        Screens.waitFor("the choices show", () -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        // A pick must close its dialog, otherwise the next getLatestDialog would return the same
        // one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A chat message, a room and a room message, saved as the message handlers save them. */
    private static void receiveMessages(String roomId) {
        ChatMessage chat = new ChatMessage();
        chat.direction = "in";
        chat.peerId = "10002";
        chat.msg = "hello";
        // The time is current milliseconds as a string and is reused as the room message's
        // msgTime, so both seeds share one time.
        chat.time = String.valueOf(System.currentTimeMillis());
        DatabaseManager.getMessageStore().saveAndNotify(chat);
        RoomEntity room = new RoomEntity();
        room.roomId = roomId;
        room.ownerId = "10002";
        room.roomName = "Room one";
        // The room type 300000 is the same type the room-tip tests pass to getRoomStatus.
        room.roomType = 300000;
        DatabaseManager.getRoomStore().saveAndNotify(room);
        MessageEntity message = new MessageEntity();
        message.roomId = roomId;
        message.peerId = "10002";
        message.direction = "in";
        message.msg = "hi all";
        message.msgTime = chat.time;
        DatabaseManager.getRoomMessageStore().saveAndNotify(message);
        // This creates the image folder that the clear-all test expects to disappear.
        Preferences.createTodayImageDir();
    }
}
