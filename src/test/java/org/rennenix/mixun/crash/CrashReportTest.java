/*
 * Checks that an uncaught exception on a worker thread is reported to the server with the user's
 * id and the exception text. It also checks that LoginActivity is then started with reason
 * "crashed" and that the session key is cleared.
 */
package org.rennenix.mixun.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.ui.login.LoginActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void anUncaughtExceptionIsReportedToTheServerAndLogsOut() throws Exception {
        // The server is taken first so that its received crash reports can be read at the end.
        StandIn server = ServerUser.server();
        ServerUser alice = ServerUser.create("alice", "abc123");
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("the worker broke");
        });
        worker.start();
        // The uncaught-exception handler runs on the dying thread itself, so join returns only
        // after it has run.
        worker.join();

        Intent next = null;
        // Polls up to 200 times at 50 ms, about ten seconds, idling the main looper so that posted
        // work runs, until an activity start is seen.
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(1, server.crashReports().size());
        String report = server.crashReports().get(0);
        assertTrue(report, report.contains(alice.peerId) && report.contains("IllegalStateException: the worker broke"));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("crashed", next.getStringExtra("reason"));
        assertTrue("logged out", TextUtils.isEmpty(Preferences.getInstance().getSessionKey()));
    }
}
