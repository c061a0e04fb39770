/*
 * Toggles selection of one row in batch mode, using the record's cancelled flag as the selected
 * mark. Flipping it to true paints the checked background and adds the record to selectedItems
 * under its recordId. Flipping it back paints the normal background and removes the record,
 * keeping the map and the flags in step.
 */
package org.rennenix.mixun.ui.cloud;

import android.view.View;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.ui.custom.ViewHolder;

class SelectItemClickListener implements View.OnClickListener {
    final CloudFileAdapter adapter;
    final FileRecord item;
    final ViewHolder itemView;

    SelectItemClickListener(CloudFileAdapter adapter, FileRecord item, ViewHolder itemView) {
        this.adapter = adapter;
        this.item = item;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        // Putting an id already present just replaces the entry, and removing an absent one does
        // nothing.
        item.cancelled = !item.cancelled;
        if (item.cancelled) {
            itemView.setBackgroundResource2(R.id.ll_cloud_parent, R.drawable.cloudfile_list_item_checked);
            adapter.selectedItems.put(item.recordId, item);
        } else {
            itemView.setBackgroundResource2(R.id.ll_cloud_parent, R.drawable.cloudfile_list_item_normal);
            adapter.selectedItems.remove(item.recordId);
        }
    }
}
