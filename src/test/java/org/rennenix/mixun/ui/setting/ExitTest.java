/*
 * One test checks two ways out. One is logout from the exit dialog in Settings, the other is
 * restart from the main screen's more menu. Each must stop MiXunService, unload the databases and
 * finish its activity. Logout also empties the session key and starts LoginActivity with the same
 * peerid, while restart starts SplashActivity. ShadowLooper.idleMainLooper runs the main-thread
 * work the click posted before anything is checked.
 */
package org.rennenix.mixun.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.rennenix.mixun.ui.Screens.fromDrawer;
import static org.rennenix.mixun.ui.Screens.next;
import static org.rennenix.mixun.ui.Screens.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.LocalUser;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.service.MiXunService;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.ui.SplashActivity;
import org.rennenix.mixun.ui.login.LoginActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void logoutFromSettingsAndRestartFromTheMainMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalUser.create("10001", "abc123");
        SettingActivity setting = start(SettingActivity.class, fromDrawer(R.id.tv_setting));

        setting.findViewById(R.id.tv_exit_mixun).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.ll_logout).performClick();
        // Without idling, the dialog dismissal and the stop may not have run yet, and the asserts
        // that follow would see the old state.
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing());
        assertEquals("session key dropped", "", Preferences.getInstance().getSessionKey());
        assertFalse("databases let go", DatabaseManager.isLoaded());
        // getNextStoppedService removes the stop it returns, so the check at 462 sees the stop
        // from the restart, not this one.
        assertEquals(MiXunService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(setting.isFinishing());
        Intent login = next(setting);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("10001", login.getStringExtra("peerid"));

        // logged in again, the main screen's menu restarts the app
        LocalUser.reload("10001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.option_menu_more);
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menu_items);
        // The restart entry must be the menu's second item, the one clicked next.
        assertEquals(main.getString(R.string.main_menu_restart), items.getAdapter().getItem(1));
        // A null view is passed with position 1 and id 1, so the click targets the restart entry.
        items.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        assertFalse(DatabaseManager.isLoaded());
        assertEquals(MiXunService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("the app starts again", SplashActivity.class.getName(), next(main).getComponent().getClassName());
    }
}
