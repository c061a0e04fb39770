/*
 * One test opens the developer tools by a long press on the About logo, which turns on
 * isShowDevTools. It switches on log printing and the saving of debug messages, and checks the
 * preferences, Logger.enabled and the system message store. It then reopens the tools from
 * Settings, where the entry is now visible and both switches come back checked. Clicking print-log
 * again turns the preference and Logger.enabled off.
 */
package org.rennenix.mixun.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.LocalUser;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.ui.AboutActivity;
import org.rennenix.mixun.ui.Screens;
import org.rennenix.mixun.util.Logger;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DevToolsTest {

    @Test
    public void longPressOnTheLogoOpensTheToolsWhoseSwitchesAreKept() throws Exception {
        LocalUser.create("10001", "pass1234");
        AboutActivity about = Screens.start(AboutActivity.class, Screens.fromDrawer(R.id.tv_about));
        about.findViewById(R.id.tv_logo).performLongClick();
        DevToolsActivity tools = Screens.start(DevToolsActivity.class, Screens.next(about));
        assertTrue(Preferences.getInstance().isShowDevTools());

        // This report is sent while saving is off, so it must not be stored. That is why exactly
        // one row is counted at 384.
        DatabaseManager.sendReport("not kept while debug messages are off");
        tools.findViewById(R.id.rl_print_log).performClick();
        tools.findViewById(R.id.rl_save_debug_message).performClick();
        assertTrue(Preferences.getInstance().isShowLog());
        assertTrue(Logger.enabled);
        assertTrue(Preferences.getInstance().isShowDebugMsg());
        // Only this report, sent after the switch, is stored as a system message.
        DatabaseManager.sendReport("kept as a debug message");
        assertEquals(1, DatabaseManager.getSysMessageStore().countTable());

        SettingActivity setting = Screens.start(SettingActivity.class, Screens.fromDrawer(R.id.tv_setting));
        View entry = setting.findViewById(R.id.ll_dev_tools);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        DevToolsActivity again = Screens.start(DevToolsActivity.class, Screens.next(setting));
        // The switches are checked as soon as the screen opens, so their state must be read back
        // from the saved preferences.
        assertTrue(((CompoundButton) again.findViewById(R.id.sb_print_log)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.sb_save_debug_message)).isChecked());
        again.findViewById(R.id.rl_print_log).performClick();
        assertFalse(Preferences.getInstance().isShowLog());
        assertFalse(Logger.enabled);
    }
}
