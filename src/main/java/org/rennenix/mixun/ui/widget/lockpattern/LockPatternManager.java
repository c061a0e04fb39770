package org.rennenix.mixun.ui.widget.lockpattern;

import android.content.Context;
import android.content.Intent;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.ui.LockActivity;

/**
 * Decides when the lock screen shows: when the lock is on and the user has been idle (no touch,
 * no screen change) for the lock time set in Preferences (minutes).
 */
public class LockPatternManager {

    private static LockPatternManager instance;

    private long lockDelay;

    private LockPatternManager() {
        apply();
    }

    public static synchronized LockPatternManager getInstance() {
        if (instance == null) {
            instance = new LockPatternManager();
        }
        return instance;
    }

    /** Re-reads the lock time after it was changed. */
    public void apply() {
        lockDelay = Preferences.getInstance().getLockTime() * 60 * 1000L;
    }

    public void onUserTouch() {
        AppController.lastActionTime = System.currentTimeMillis();
    }

    public void onActivityPause() {
        AppController.lastActionTime = System.currentTimeMillis();
    }

    /** The lock was just switched on: the idle time counts from now. */
    public void onLockOpened() {
        Preferences.getInstance().setAppLocked(false);
        AppController.lastActionTime = System.currentTimeMillis();
    }

    public void onUnlocked() {
        Preferences.getInstance().setAppLocked(false);
        AppController.lastActionTime = System.currentTimeMillis();
    }

    /** Shows the lock screen when the lock is on and the app is locked or was idle too long. */
    public void checkLock() {
        Preferences prefs = Preferences.getInstance();
        if (!prefs.isLockOpen()) {
            return;
        }
        if (prefs.isAppLocked() || System.currentTimeMillis() - AppController.lastActionTime >= lockDelay) {
            prefs.setAppLocked(true);
            Context context = AppState.getInstance().getContext();
            Intent intent = new Intent(context, LockActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }
}
