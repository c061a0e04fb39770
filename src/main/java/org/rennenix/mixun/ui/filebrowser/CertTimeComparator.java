/*
 * Orders FileItem entries by their date text, comparing plain strings and falling back to name
 * when the text is equal; sortByTime then reverses this order.
 */
package org.rennenix.mixun.ui.filebrowser;

import java.util.Comparator;

public class CertTimeComparator implements Comparator {

	final  CertFileBrowserActivity activity;
	
	public CertTimeComparator(final CertFileBrowserActivity activity){
		this.activity = activity;
	}
	
	// 按照文件修改时间排序  
    public int compareByTime(FileItem item1,FileItem item2){  
        // This is lexicographic string order, so entries follow the date text character by
        // character, not a parsed time.
        int result = item1.getDate().compareTo(item2.getDate());  
        // 若修改时间相同则按照文件名的字典顺序排序  
        if((result == 0) ){  
            return (item1.getName().compareTo(item2.getName()));  
        }  
        return result;  
    }

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByTime((FileItem) lhs, (FileItem)rhs);
	}
}
