/*
 * Stand-in for the Alibaba OSS Android SDK 1.x (com.alibaba.sdk.android.oss), which can't be had.
 * Handle of a background transfer; cancel() stops it (its callback then gets onFailure).
 */
package com.alibaba.sdk.android.oss.storage;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class TaskHandler {

    /** how long cancel() waits for the stopped task to report, so later state written by the canceller wins */
    private static final long CANCEL_WAIT_MS = 3000;

    volatile boolean cancelled;
    volatile Future<?> future;
    volatile Thread worker;

    TaskHandler() {
    }

    public void cancel() {
        cancelled = true;
        Future<?> f = future;
        if (f == null || Thread.currentThread() == worker) {
            return;
        }
        try {
            f.get(CANCEL_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // the task stops on its own; nothing more to wait for
        }
    }
}
