/*
 * Callback with a view's new and old width and height, in the same order View.onSizeChanged uses.
 */
package org.rennenix.mixun.ui.custom;

public interface SizeChangeListener {
	public void onSizeChanged(int w, int h, int oldw, int oldh);
}
