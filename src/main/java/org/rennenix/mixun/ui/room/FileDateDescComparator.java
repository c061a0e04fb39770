/*
 * Raw Comparator over FileEntity objects that puts the entry with the larger comeTime first,
 * giving descending order; any element that is not a FileEntity fails the cast with a
 * ClassCastException.
 */
package org.rennenix.mixun.ui.room;

import java.util.Comparator;

import org.rennenix.mixun.data.model.FileEntity;

class FileDateDescComparator implements Comparator {

    final RoomFileListActivity activity;
    
    FileDateDescComparator(RoomFileListActivity a){
        activity = a;
    }
    
    public int compareByDate(FileEntity o1, FileEntity o2) {             
        return o2.comeTime.compareTo(o1.comeTime);
    }
    
    @Override
    public int compare(Object object1, Object object2) {
        return this.compareByDate((FileEntity)object1, (FileEntity)object2);
    }
}
