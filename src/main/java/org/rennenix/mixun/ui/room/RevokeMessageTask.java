/*
 * Revokes a chat message. In the background it sends the message's type, text, extra and time to
 * the room through the service manager, using a KeyPair built from the room's Base64 private key.
 * Only when that send reports success does it delete the local copy, update the room's last
 * message and save a centered, read tip message carrying the revoke text.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;
import android.util.Base64;

import org.abstractj.kalium.keys.KeyPair;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.MessageEntity;

/**
 * 撤销消息异步任务，撤销成功后删除本地消息并插入撤销提示
 * */
class RevokeMessageTask extends AsyncTask<Void, Void, Void>{
    private MessageEntity message;
	final ChatListAdapter owner;
    
    public RevokeMessageTask(ChatListAdapter _owner, MessageEntity message){
    	owner = _owner;
        this.message = message;
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        byte[] aesKey = Base64.decode(owner.roomInfo.privateKey, Base64.DEFAULT);
        KeyPair keyBox = new KeyPair(aesKey);
        boolean success = AppController.getServiceManager().sendRoomMessage(owner.roomInfo.roomId,
                owner.roomInfo.maskId, owner.roomInfo.roomType, this.message.msgType, this.message.msg,
                this.message.extra, this.message.msgTime, keyBox);
        
        if (success){
            // Messages of type 100000 are removed directly; for any other type the file extra
            // entry found by message.extra is removed first, then the message.
            if (message.msgType == 100000)
                DatabaseManager.getRoomMessageStore().removeAndNotify(message);
            else{
                DatabaseManager.getFileExtraStore().removeEntity(DatabaseManager.getFileExtraStore().findByFileId(message.extra), false);
                DatabaseManager.getRoomMessageStore().removeAndNotify(message);
            }
            DatabaseManager.getRoomMessageStore().updateRoomLastMessage(owner.roomInfo, message);
            
            // 插入撤销消息提示
            final MessageEntity revokeTip = new MessageEntity();
            revokeTip.msgType = 100000;
            revokeTip.direction = "center";
            revokeTip.msg = owner.getResString(R.string.chat_message_revoke_my_tip);
            revokeTip.unread = false;
            revokeTip.roomId = owner.roomInfo.roomId;
            revokeTip.msgTime = String.valueOf(AppState.now());
            revokeTip.peerId = DatabaseManager.getUserId();
            // maskId is parsed as an int only for room type 300001; a maskId that is not a number
            // then throws NumberFormatException.
            if (300001 == owner.roomInfo.roomType)
                revokeTip.maskId = Integer.parseInt(owner.roomInfo.maskId);
            DatabaseManager.getRoomMessageStore().saveAndNotify(revokeTip);
        }
       return null;
    }
}
