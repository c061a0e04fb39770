/*
 * Hides the main activity's animated view by setting it to GONE once the animation ends, so it
 * stops taking layout space; start and repeat events do nothing.
 */
package org.rennenix.mixun.ui;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {

	final MainActivity activity;

	HideAnimationListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.animatedView.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
