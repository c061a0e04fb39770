/*
 * Callback that receives the raw value string of the row the user picks.
 */
package org.rennenix.mixun.ui.setting;

public interface OnValueSelectedListener {

	void onValueSelected(String value);

}
