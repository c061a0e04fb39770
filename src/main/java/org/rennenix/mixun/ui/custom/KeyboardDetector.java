/*
 * Infers whether the soft keyboard is visible from each global layout pass of a root view and
 * tells the registered KeyboardListeners when this changes. It compares the full root view height
 * with the visible window frame: a difference above 100 px counts as shown, and one below 100 px
 * as hidden. The keyboardShown flag makes each change notify once instead of on every layout pass.
 */
package org.rennenix.mixun.ui.custom;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

public class KeyboardDetector implements ViewTreeObserver.OnGlobalLayoutListener {
    protected final static String TAG = KeyboardDetector.class.getSimpleName();
    /**
     * Listeners stay registered for the detector's lifetime; null entries are skipped when
     * notifying.
     */
    private final List<KeyboardListener> listeners = new LinkedList<KeyboardListener>();
    /** 弹出软键盘时软键盘的高度 */
    private int keyboardHeight;
    private boolean keyboardShown;
    private final View rootView;

    public KeyboardDetector(View rootView) {
        this(rootView, false);
    }

    /**
     * keyboardShown lets the caller give the starting state, so the first layout pass doesn't
     * report it again.
     */
    public KeyboardDetector(View rootView, boolean keyboardShown) {
        this.rootView = rootView;
        this.keyboardShown = keyboardShown;

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void notifyHidden() {
        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    private void notifyShown(int height) {
        // Stores the height before the listeners are notified.
        keyboardHeight = height;
        for (KeyboardListener listener : listeners) {
            if (listener != null) {
                listener.onKeyboardShown(height);
            }
        }
    }

    public void addListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    /** Called when the global layout state has changed. */
    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();

        rootView.getWindowVisibleDisplayFrame(r);
        int h = rootView.getRootView().getHeight();
        int v = (r.bottom - r.top) - (0);
        // The height hidden from the visible frame; for example, a 1920 px root with an 1100 px
        // visible frame gives 820, which counts as shown.
        int keyHeight = h - v;

        // A difference of exactly 100 px changes neither state.
        if (!keyboardShown && keyHeight > 100) {
            keyboardShown = true;
            notifyShown(keyHeight);
        } else if (keyboardShown && keyHeight < 100) {
            keyboardShown = false;
            notifyHidden();
        }
    }
}
