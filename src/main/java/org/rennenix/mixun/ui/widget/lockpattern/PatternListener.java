package org.rennenix.mixun.ui.widget.lockpattern;

import java.util.List;

/**
 * Callbacks of {@link LockPatternView} while a pattern is drawn. The lists hold
 * {@link LockPatternView.Cell}s in drawing order.
 */
public interface PatternListener {

    void onPatternStart();

    void onPatternCleared();

    void onPatternCellAdded(List pattern);

    void onPatternDetected(List pattern);
}
