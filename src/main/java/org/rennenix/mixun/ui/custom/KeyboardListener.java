/*
 * Receives soft keyboard show and hide events, with the height in pixels passed on show.
 */
package org.rennenix.mixun.ui.custom;

/**
 * 监听键盘弹起和收起
 */
public interface KeyboardListener {
	/**
	 * @param keyboardHeight
	 *            键盘的高度
	 */
	void onKeyboardShown(int keyboardHeight);

	void onKeyboardHidden();
}
