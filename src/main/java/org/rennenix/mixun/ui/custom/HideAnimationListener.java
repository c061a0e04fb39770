/*
 * Finishes an action sheet's slide-out: when the hide animation ends it calls dismissNow, which
 * closes the dialog and clears its dismissing flag. Start and repeat events are ignored.
 */
package org.rennenix.mixun.ui.custom;

import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {
    final ActionSheetDialog dialog;

    HideAnimationListener(ActionSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
	public void onAnimationEnd(Animation animation) {
        dialog.dismissNow();
    }

    @Override
	public void onAnimationRepeat(Animation animation) {
        // Do nothing
    }

    @Override
	public void onAnimationStart(Animation animation) {
        // Do nothing
    }
}
