/*
 * Modes for the grid bindings; the adapter treats every mode other than DISPLAY the same way.
 */
package org.rennenix.mixun.ui.gallery;

public enum GalleryMode {
	DISPLAY,
	SHARE,
	CHOOSE
}
