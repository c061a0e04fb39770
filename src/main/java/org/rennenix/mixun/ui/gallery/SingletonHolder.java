/*
 * Holds the single GalleryManager, created when this class is first initialized.
 */
package org.rennenix.mixun.ui.gallery;

class SingletonHolder {

	public static final GalleryManager INSTANCE = new GalleryManager();

}
