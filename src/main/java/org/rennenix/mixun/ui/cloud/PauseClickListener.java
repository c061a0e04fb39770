/*
 * Click handler for a row's pause control: it logs the click, takes the FileRecord stored in the
 * view's tag and hands it to the adapter's onPauseTask, which does the actual work.
 */
package org.rennenix.mixun.ui.cloud;

import android.view.View;

import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.util.Logger;

class PauseClickListener implements View.OnClickListener {
    final CloudFileAdapter adapter;

    PauseClickListener(CloudFileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Logger.d(CloudFileAdapter.TAG, "点击暂停");
        FileRecord record = (FileRecord) v.getTag();
        adapter.onPauseTask(record);
    }
}
