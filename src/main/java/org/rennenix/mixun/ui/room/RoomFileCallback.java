/*
 * Bus listener that keeps the open room's file list in step with file events: onRequest puts a new
 * file at the top, onResponse refreshes one changed item, and onNotify removes a deleted one. Each
 * handler casts the payload to FileEntity and ignores events whose roomId differs from
 * activity.roomId.
 */
package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.util.Logger;

/** 文件消息回调，过滤本聊天室的文件新增、更新和删除 */
class RoomFileCallback extends EmptyMessageListener{

    final RoomFileListActivity activity;
    
    RoomFileCallback(RoomFileListActivity a, int msgType){
        super(msgType);
        activity = a;
    }

    @Override
    public void onRequest(BusMessage msg){
        FileEntity udbean = (FileEntity) msg.getPayload();
        // 过滤聊天室
        if (!udbean.roomId.equals(activity.roomId))
            return;
        
        // 如果当前列表是缓存列表，并且没有被清空时不需要重新刷新列表
        if (activity.adapter.isCacheValid() && !activity.isSearching())
            return;
        
        // Inserted at index 0 and the list scrolled to row 0, so the new file shows first.
        activity.cloudFiles.add(0, udbean);
        activity.adapter.setItems(activity.cloudFiles);
        activity.adapter.notifyDataSetChanged();
        activity.listView.setSelection(0);
        activity.showEmptyView(activity.cloudFiles.isEmpty());
    }
    
    @Override
    public void onResponse(BusMessage msg) {
        Logger.d(RoomFileListActivity.TAG, "cloud file bean update");
        FileEntity udbean = (FileEntity) msg.getPayload();
        if (!udbean.roomId.equals(activity.roomId))
            return;
        
        if (udbean != null){
            // 更新文件信息
            activity.adapter.refreshItem(udbean);
        }
    }
    
    @Override
    public void onNotify(BusMessage msg) {
        Logger.d(RoomFileListActivity.TAG, "message delete");
        final FileEntity udbean = (FileEntity) msg.getPayload();
        if (!udbean.roomId.equals(activity.roomId))
            return;
        
        // remove matches by FileEntity.equals, so a payload equal to no listed entry leaves the
        // list unchanged.
        activity.cloudFiles.remove(udbean);
        activity.adapter.setItems(activity.cloudFiles);
        activity.showEmptyView(activity.cloudFiles.isEmpty());
        activity.adapter.notifyDataSetChanged();
    }
}
