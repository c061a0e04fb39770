/*
 * Long-pressing a request row asks for confirmation before deleting it, handing the row position
 * to a DeleteRecordCallback.
 */
package org.rennenix.mixun.ui.contacts;

import android.view.View;
import android.widget.AdapterView;

import org.rennenix.mixun.util.DialogUtil;

class NewFriendLongClickListener implements AdapterView.OnItemLongClickListener {

	final NewFriendActivity activity;

	NewFriendLongClickListener(NewFriendActivity activity){
		this.activity = activity;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		DialogUtil.showConfirmDialog(activity, "确定删除该条记录？",
				new DeleteRecordCallback(this, position));
		// Returning true consumes the long press so no click follows it.
		return true;
	}

}
