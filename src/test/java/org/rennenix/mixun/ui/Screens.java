package org.rennenix.mixun.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.rennenix.mixun.R;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Steps a user takes through the screens: the main screen's drawer, waiting for background work. */
public final class Screens {

    private Screens() {
    }

    /** Opens the main screen's drawer with the toolbar button, taps the entry and returns the screen it starts. */
    public static Intent fromDrawer(int entryId) throws Exception {
        return fromDrawer(Robolectric.buildActivity(MainActivity.class).setup().get(), entryId);
    }

    /** The same on a main screen already open. */
    public static Intent fromDrawer(MainActivity main, int entryId) throws Exception {
        tapInDrawer(main, entryId);
        return next(main);
    }

    /** Opens the drawer and taps the entry; back once the drawer has closed. */
    public static void tapInDrawer(MainActivity main, int entryId) throws Exception {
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

    /** Lets background tasks and animations run until the condition holds (30 s at most, for slow machines). */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 600 && !met; i++) {
            step();
            met = condition.getAsBoolean();
        }
        assertTrue(what, met);
    }

    /** Picks a picture from the gallery through the avatar sheet and answers the crop with a PNG. */
    public static void pickAvatar(Activity activity, int sheetOpener) throws Exception {
        activity.findViewById(sheetOpener).performClick();
        GridView sheet = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_gridview);
        sheet.performItemClick(null, 1, 1);
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream png = new FileOutputStream(out)) {
            Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** Taps the view and returns the text of the toast the app shows for it. */
    public static String toastAfter(View view) throws Exception {
        int shown = ShadowToast.shownToastCount();
        view.performClick();
        waitFor("a message is shown", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Waits until every task the app put on its task pool and every job on its JobDispatcher has finished
     * (before the device switches users).
     */
    public static void tasksDone() throws Exception {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) org.rennenix.mixun.task.ThreadPools.fixedPool;
        Object queue = field(org.rennenix.mixun.task.dispatch.JobDispatcher.getInstance(), "queue");
        java.util.concurrent.ThreadPoolExecutor jobs = (java.util.concurrent.ThreadPoolExecutor) field(queue, "pool");
        java.util.Collection<?> waiting = (java.util.Collection<?>) field(queue, "jobs");
        long[] seen = {-1};
        waitFor("the screens' tasks are done", () -> {
            long done = pool.getCompletedTaskCount() + jobs.getCompletedTaskCount();
            boolean idle = done == pool.getTaskCount() + jobs.getTaskCount() && waiting.isEmpty() && done == seen[0];
            seen[0] = done;
            return idle;
        });
    }

    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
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
