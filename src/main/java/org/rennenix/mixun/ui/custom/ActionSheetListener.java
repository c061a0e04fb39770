/*
 * Callbacks for an action sheet: either a cancel, or a choice given as its list position and its
 * label.
 */
package org.rennenix.mixun.ui.custom;

public interface ActionSheetListener {
    void onCancel();
    void onItemSelected(int index, String label);
}
