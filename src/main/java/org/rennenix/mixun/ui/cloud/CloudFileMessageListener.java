/*
 * Keeps the activity's file list in step with bus messages whose payload is a FileRecord. A
 * request inserts the record at the top and scrolls there, a response redraws just that record
 * through the adapter, and a notify removes it from the list. Each handler writes the shared
 * fileList and adapter directly.
 */
package org.rennenix.mixun.ui.cloud;

import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.util.Logger;

class CloudFileMessageListener extends EmptyMessageListener {
	final CloudFileActivity activity;
	
	CloudFileMessageListener(CloudFileActivity activity, int notifyTo) {
		super(notifyTo);
		this.activity = activity;
	}
	
	@Override
	public void onRequest(BusMessage message) {
		FileRecord bean = (FileRecord) message.getPayload();
		activity.fileList.add(0, bean);
		activity.adapter.setItems(activity.fileList);
		activity.adapter.notifyDataSetChanged();
		activity.listView.setSelection(0);
	}

	@Override
	public void onResponse(BusMessage message) {
		Logger.d(CloudFileActivity.TAG, "cloud file bean update");
		FileRecord bean = (FileRecord) message.getPayload();
		if (null != bean){
			activity.adapter.refreshItem(bean);
		}
	}

	@Override
	public void onNotify(BusMessage message) {
		Logger.d(CloudFileActivity.TAG, "message delete");
		FileRecord bean = (FileRecord) message.getPayload();
		// remove matches by FileRecord's equals, so a record that is not in the list changes
		// nothing.
		activity.fileList.remove(bean);
		activity.adapter.setItems(activity.fileList);
		activity.adapter.notifyDataSetChanged();
	}
}
