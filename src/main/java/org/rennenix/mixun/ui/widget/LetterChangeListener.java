package org.rennenix.mixun.ui.widget;

/**
 * Told by {@link SideBar} which index letter the finger is on.
 */
public interface LetterChangeListener {
    void onTouchingLetterChanged(String letter);
}
