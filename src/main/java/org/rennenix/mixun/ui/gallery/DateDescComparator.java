/*
 * Sorts gallery items by date key, newest first; LoadImagesTask uses it to sort the shared item
 * list after loading.
 */
package org.rennenix.mixun.ui.gallery;

import java.util.Comparator;

class DateDescComparator implements Comparator<GalleryImage> {

	final LoadImagesTask task;
	
	DateDescComparator(LoadImagesTask task) {
		this.task = task;
	}
	
	public int compareDates(GalleryImage lhs, GalleryImage rhs) {
		// Swapping the operands reverses the natural string order, and fixed-width digit keys
		// compare the same way their numbers do.
		return rhs.getDateKey().compareTo(lhs.getDateKey());
	}

	@Override
	public int compare(GalleryImage lhs, GalleryImage rhs) {
		return compareDates(lhs, rhs);
	}
	
}
