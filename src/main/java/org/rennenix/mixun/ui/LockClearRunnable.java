/*
 * Clears the drawn gesture; it is posted with a delay after a wrong attempt.
 */
package org.rennenix.mixun.ui;

class LockClearRunnable implements Runnable {
  final LockActivity activity;

  LockClearRunnable(LockActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.patternView.clearPattern();
  }
}
