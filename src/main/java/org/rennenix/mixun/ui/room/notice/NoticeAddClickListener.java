/*
 * Sends a tap on the publish view to updateNotice in edit mode and to publishNotice otherwise;
 * both validate the fields before starting a task.
 */
package org.rennenix.mixun.ui.room.notice;

import android.view.View;

class NoticeAddClickListener implements View.OnClickListener {
    final RoomNoticeAddActivity activity;
    
    NoticeAddClickListener(RoomNoticeAddActivity  rnaa)  {
    	activity = rnaa;
    }
	
	@Override
	public void onClick(View view) {
        if (activity.isUpdate)  
             activity.updateNotice();
        else 
        	 activity.publishNotice(); 
	}	
	
}
