/*
 * Refreshes the activity's room from the server. It picks the info call by room type, decrypts the
 * room subject with the reply's nonce and key plus the locally stored room key pair, and copies
 * name, owner and, for type 300001, mask settings into activity.room. The updated room is saved
 * with notification, and onPostExecute redraws the room state only if the activity is resumed.
 */
package org.rennenix.mixun.ui.room;

import android.os.AsyncTask;
import android.util.Base64;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

class LoadRoomInfoTask extends AsyncTask<String, Void, Void> {

    final NRoomInfoActivity activity;

    LoadRoomInfoTask(NRoomInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... params) {
        JSONObject roomInfo;
        // Room type 300000 uses getRoomInfo; every other type, including 300001, uses
        // getMaskroomInfo.
        if (activity.room.roomType == 300000) {
            roomInfo = AppController.getServiceManager().getRoomInfo(activity.roomId);
        } else {
            roomInfo = AppController.getServiceManager().getMaskroomInfo(activity.roomId);
        }
        if (roomInfo != null) {
            Logger.d(NRoomInfoActivity.TAG, "room info: " + roomInfo);
            try {
                String nonce = roomInfo.getString("subject.nonce");  // 解密群名称所需的参数
                String key = roomInfo.getString("subject.key");

                RoomEntity bean = DatabaseManager.getRoomStore().getRoom(activity.roomId);
                // The nonce string's bytes are passed as they are while the stored public and
                // private keys are Base64-decoded; the decrypted bytes become the subject using
                // the platform default charset.
                byte[] plain = AppController.getServiceManager().getCrypto().decryptRoomMsg(
                        nonce.getBytes(),
                        Base64.decode(bean.publicKey, Base64.DEFAULT),
                        Base64.decode(bean.privateKey, Base64.DEFAULT),
                        key,
                        roomInfo.getString("room.subject"));
                String subject = new String(plain);

                String owner = roomInfo.getString("room.owner");
                activity.room.roomName = subject;
                activity.room.ownerId = owner;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (activity.room.roomType == 300001) {
                try {
                    activity.room.allowChange = roomInfo.getBoolean("room.allowchange"); // 是否支持角色切换
                    activity.room.maskId = roomInfo.getString("room.maskid");
                    String level = roomInfo.getString("room.level");
                    // Any level other than exactly "ordinary" marks the room as advanced; a
                    // missing level throws first and leaves advance as it was, though allowChange
                    // and maskId are already set.
                    if ("ordinary".equals(level))
                        activity.room.advance = false;
                    else
                        activity.room.advance = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            DatabaseManager.getRoomStore().saveAndNotify(activity.room);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (activity.resumed) {
            activity.refreshRoomState();
        }
    }
}
