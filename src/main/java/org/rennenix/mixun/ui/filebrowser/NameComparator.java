/*
 * Orders FileItem entries by name using case-sensitive String.compareTo, so "Zeta" sorts before
 * "alpha".
 */
package org.rennenix.mixun.ui.filebrowser;

import java.util.Comparator;

public class NameComparator implements Comparator{
	
	final FileBrowserActivity activity;
	
	public NameComparator(final FileBrowserActivity activity){
		this.activity = activity;
	}
	
	public int compareByName(FileItem item1, FileItem item2) {
		return item1.getName().compareTo(item2.getName());
	}

	@Override
	public int compare(Object o1, Object o2) {
		// Any element that is not a FileItem makes this cast throw ClassCastException.
		return compareByName((FileItem) o1, (FileItem) o2);
	}
}
