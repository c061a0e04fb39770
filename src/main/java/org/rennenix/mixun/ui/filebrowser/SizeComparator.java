/*
 * Orders FileItem entries by byte size, smallest first, using FileBrowserActivity.parseSize; equal
 * sizes fall back to name order.
 */
package org.rennenix.mixun.ui.filebrowser;

import java.util.Comparator;

public class SizeComparator implements Comparator {
	
	final FileBrowserActivity activity;
	
	public SizeComparator(final FileBrowserActivity activity){
		this.activity = activity;
	}

	// 按照文件大小排序
	public int compareBySize(FileItem item1, FileItem item2) {
		// Both size strings are parsed again on every comparison, so one unparsable size makes
		// Collections.sort throw.
		Double size1 = activity.parseSize(item1);
		Double size2 = activity.parseSize(item2);
		int result = size1.compareTo(size2);
		// 若大小相等则按照文件名的字典顺序排序
		if (result == 0) {
			return item1.getName().compareTo(item2.getName());
		}
		return result;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareBySize((FileItem) o1, (FileItem) o2);
	}
}
