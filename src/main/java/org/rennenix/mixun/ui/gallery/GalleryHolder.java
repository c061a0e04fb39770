/*
 * Keeps one ImageLoader in a static field, created when this class is first loaded.
 */
package org.rennenix.mixun.ui.gallery;

class GalleryHolder {
	public static final ImageLoader imageLoader = new ImageLoader();
}
