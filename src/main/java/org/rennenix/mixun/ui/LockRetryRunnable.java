/*
 * Starts the lock-out: clears and disables the pattern view, then starts a 30001 ms countdown that
 * ticks each second and is kept on the activity.
 */
package org.rennenix.mixun.ui;

class LockRetryRunnable implements Runnable {
  final LockActivity activity;

  LockRetryRunnable(LockActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.patternView.clearPattern();
    activity.patternView.setEnabled(false);
    activity.countDownTimer = new LockCountDownTimer(this, 30001, 1000).start();
  }
}
