/*
 * Package-private callback interface whose single no-argument method signals a mode change.
 */
package org.rennenix.mixun.ui.gallery;

interface ModeListener {

	void onModeChanged();
	
}
