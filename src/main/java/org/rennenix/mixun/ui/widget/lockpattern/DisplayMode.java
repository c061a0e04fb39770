package org.rennenix.mixun.ui.widget.lockpattern;

/**
 * How {@link LockPatternView} shows the drawn pattern.
 */
public enum DisplayMode {
    /** The pattern drawn is correct (or being drawn). */
    Correct,
    /** The pattern drawn is wrong: shown in red. */
    Wrong
}
