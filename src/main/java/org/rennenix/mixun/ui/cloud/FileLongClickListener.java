/*
 * Opens the adapter's action sheet for the record given at construction; returning true consumes
 * the long-press, so no click follows.
 */
package org.rennenix.mixun.ui.cloud;

import android.view.View;

import org.rennenix.mixun.data.model.FileRecord;

class FileLongClickListener implements View.OnLongClickListener {
	final CloudFileAdapter adapter;
	final FileRecord fileBean;
	FileLongClickListener(CloudFileAdapter adapter,FileRecord fileBean){
		this.adapter = adapter;
		this.fileBean = fileBean;
	}
	@Override
	public boolean onLongClick(View v) {
		adapter.showActionSheet(fileBean);
		return true;
	}
	
}
