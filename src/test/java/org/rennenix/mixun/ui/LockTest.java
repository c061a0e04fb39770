/*
 * Switches the gesture lock on in settings and sets a pattern by drawing it twice. It then brings
 * up the lock screen by clearing the last action time between pause and resume. On that screen it
 * checks the too-short message, five wrong patterns, a timed wait in which even the right pattern
 * is refused, and the unlock back to MainActivity. Switching the lock off at the end must drop the
 * stored pattern. The draw helper turns cell numbers into touch events, so all input goes through
 * the pattern views' own touch handling.
 */
package org.rennenix.mixun.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.rennenix.mixun.ui.Screens.fromDrawer;
import static org.rennenix.mixun.ui.Screens.next;
import static org.rennenix.mixun.ui.Screens.start;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.LocalUser;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.ui.setting.SettingActivity;
import org.rennenix.mixun.ui.setting.secure.SettingGesturePasswordActivity;
import org.rennenix.mixun.ui.widget.lockpattern.LockPatternView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /** Draws the cells (0..8, row by row) with one finger over the pattern view. */
    static void draw(Activity screen, int viewId, int... cells) {
        LockPatternView view = (LockPatternView) screen.findViewById(viewId);
        // Each cell is a third of the view's size; both are zero unless the view has been laid
        // out, and then every touch lands at the origin.
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs cells.length + 1 times: the extra pass lifts the finger. An empty cells
        // array fails on cells[-1].
        for (int i = 0; i <= cells.length; i++) {
            // Math.min holds the index at the last cell on the final pass, so ACTION_UP comes
            // where the last move ended.
            int cell = cells[Math.min(i, cells.length - 1)];
            // The first event is DOWN, the last is UP and the rest are MOVE: 0,1,2,5,8 gives DOWN
            // on 0, MOVE over 1, 2, 5 and 8, then UP on 8.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The touch is at the cell's centre: cell 5 is column 5 % 3 = 2, row 5 / 3 = 1, so x =
            // 2.5w and y = 1.5h. Every event uses t for both down and event time.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (cell % 3 + .5f) * w, (cell / 3 + .5f) * h, 0));
        }
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void gesturePasswordLocksTheAppAndFiveWrongPatternsWaitThirtySeconds() throws Exception {
        LocalUser.create("10001", "abc123");
        SettingActivity setting = start(SettingActivity.class, fromDrawer(R.id.tv_setting));
        // Tapping the row flips the lock switch, turning it on here.
        setting.findViewById(R.id.ll_lock_switch).performClick();
        assertTrue(Preferences.getInstance().isLockOpen());

        setting.findViewById(R.id.tv_edit_lock_pwd).performClick();
        SettingGesturePasswordActivity set = start(SettingGesturePasswordActivity.class, next(setting));
        // The first drawing only asks for the pattern again; the identical second drawing saves
        // it.
        draw(set, R.id.view_lockpatternview, 0, 1, 2, 5, 8);
        assertEquals(set.getString(R.string.setting_gesture_password_retry), text(set, R.id.tv_tip));
        draw(set, R.id.view_lockpatternview, 0, 1, 2, 5, 8);
        assertEquals(set.getString(R.string.setting_gesture_password_setting_success), ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
        Intent toMain = next(set);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();

        // away from the app longer than the lock time, then back on the main screen: the lock screen comes up
        main.pause();
        // Set while paused, so the check made on resume measures from time zero.
        AppController.lastActionTime = 0L;
        main.resume();
        // The lock screen is what the resumed main screen starts.
        LockActivity lock = start(LockActivity.class, next(main.get()));
        assertTrue(AppController.isAppLocked());
        // Three cells (6, 7, 8) are refused with the too-short message.
        draw(lock, R.id.gesturepwd_create_lockview, 6, 7, 8);
        assertEquals(lock.getString(R.string.lock_length_not_enough), ShadowToast.getTextOfLatestToast());
        // Five drawings of the wrong four-cell pattern 6, 7, 8, 5 leave 0 tries in the unlock
        // text.
        for (int i = 0; i < 5; i++) {
            draw(lock, R.id.gesturepwd_create_lockview, 6, 7, 8, 5);
        }
        assertEquals(lock.getString(R.string.lock_password_error_and_retry, 0), text(lock, R.id.gesturepwd_unlock_text));
        assertEquals(lock.getString(R.string.lock_password_error_tip), ShadowToast.getTextOfLatestToast());
        // After three seconds of the main looper, the countdown text reads 28.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(lock.getString(R.string.lock_retry_tip, 28), text(lock, R.id.gesturepwd_unlock_text));
        // The correct pattern 0, 1, 2, 5, 8 does not finish the screen while the wait runs.
        draw(lock, R.id.gesturepwd_create_lockview, 0, 1, 2, 5, 8);
        assertFalse("the right pattern is refused while waiting", lock.isFinishing());

        // Thirty more seconds on the looper carry the clock well past the wait.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        draw(lock, R.id.gesturepwd_create_lockview, 0, 1, 2, 5, 8);
        assertTrue(lock.isFinishing());
        assertFalse(AppController.isAppLocked());
        // Unlocking returns to MainActivity.
        assertEquals(MainActivity.class.getName(), next(lock).getComponent().getClassName());

        // the lock switched off again drops the pattern
        setting.findViewById(R.id.ll_lock_switch).performClick();
        assertFalse(Preferences.getInstance().isLockOpen());
        // With the lock off, no pattern is kept.
        assertNull(Preferences.getInstance().getLockPwd());
    }
}
