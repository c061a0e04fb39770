/*
 * Dialog button listener that only dismisses the dialog it belongs to; onClick does not use the
 * stored activity.
 */
package org.rennenix.mixun.ui.room;

import android.content.DialogInterface;

// 取消回调，关闭对话框
class CancelClickListener implements DialogInterface.OnClickListener {

    final RoomFileListActivity activity;
    
    CancelClickListener(RoomFileListActivity a){
        activity = a;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
