/*
 * An empty package-private class with no members and no behavior.
 */
package org.rennenix.mixun.ui.gallery;

class GalleryPlaceholder {

}
