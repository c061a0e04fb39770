package org.rennenix.mixun.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Steps a user takes through the screens: the main screen's drawer, waiting for background work. */
public final class Screens {

    private Screens() {
    }

    /** Opens the main screen's drawer with the toolbar button, taps the entry and returns the screen it starts. */
    public static Intent fromDrawer(int entryId) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = main.getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // the drawer slides as the screen draws its frames
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        waitFor("the drawer opens", () -> { main.getWindow().getDecorView().draw(canvas); return main.drawerOpen; });
        main.findViewById(entryId).performClick();
        waitFor("the drawer closes", () -> { main.getWindow().getDecorView().draw(canvas); return !main.drawerOpen; });
        return next(main);
    }

    /** The next screen the activity starts, once it has. */
    public static Intent next(Activity from) throws Exception {
        waitFor("a screen starts", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
        assertNotNull(intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets background tasks and animations run until the condition holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 200 && !met; i++) {
            step();
            met = condition.getAsBoolean();
        }
        assertTrue(what, met);
    }

    public static void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            step();
        }
    }

    /** One tick of the clock; fails once the app's crash handler has caught a fault (it logs under "error"). */
    private static void step() throws Exception {
        Thread.sleep(50);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        StringBuilder crash = new StringBuilder();
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("error")) {
            crash.append(line.msg).append('\n');
        }
        assertTrue("the app crashed: " + crash, crash.length() == 0);
    }
}
