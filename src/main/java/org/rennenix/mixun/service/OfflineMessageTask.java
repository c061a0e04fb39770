/*
 * Background task that fetches the user's offline inbox and makes sure the network connection
 * runs. It passes each entry of the inbox's list array to MessageUtils.dispatch. The raw inbox
 * JSON is kept in a temp file while messages are handled and deleted afterwards. Decrypt failures
 * counted during dispatch are turned into a single system message.
 */
package org.rennenix.mixun.service;

import static org.rennenix.mixun.service.MiXunService.TAG;

import android.os.AsyncTask;

import java.io.File;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.SysMessage;
import org.rennenix.mixun.connection.ConnectionManager;
import org.rennenix.mixun.connection.MessageUtils;
import org.rennenix.mixun.util.FileUtils;
import org.rennenix.mixun.util.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载离线消息任务
 */
 class OfflineMessageTask extends AsyncTask<Void, Void, Void> {
    final MiXunService service;


    OfflineMessageTask(MiXunService service) {
        this.service = service;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // With no loaded profile there is nowhere to store messages, so the task ends without
        // fetching.
        if (DatabaseManager.getProfile() == null) {
            Logger.warn(TAG, "profile is null...");
            return null;
        }

        // An empty session logs the user out with the reason "timeout" and skips the fetch.
        if (ConnectionManager.getInstance().isSessionEmpty()) {
            Logger.warn(TAG, "session key is invalid...");
            AppController.logoutAndRedirect("timeout");
            return null;
        }

        Logger.info(TAG, "receive offline messages...");

        JSONObject obj = AppController.getServiceManager().getInbox();
        // The inbox is fetched before the connection is touched. A stopped connection is started,
        // and a running one that is not online gets message code 5.
        if (!ConnectionManager.isRunning()) {
            ConnectionManager.start();
        } else {
            if (!AppState.getInstance().isOnline()) {
                ConnectionManager.sendMessage(5);
            }
        }

        if (obj != null) {
            String content = obj.toString();
            Logger.debug(TAG, "offline content char size = " + content.length());
            // The JSON is saved to the temp/msg file under the user data directory. It is deleted
            // only if dispatch finishes without an exception; on any exception the file remains.
            FileUtils.writeText(content, Preferences.getUserDataDir() + "/temp/msg");
            try {
                // The background thread sleeps 3000 ms before dispatching; an interruption is only
                // printed.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                JSONArray msgList = obj.getJSONArray("list");
                if (msgList != null) {
                    int size = msgList.length();
                    for (int i = 0; i < size; i++) {
                        MessageUtils.dispatch(msgList.getJSONObject(i));
                    }
                }
                // decryptFailures is a static counter filled during dispatch. For example, 3
                // failures produce one system message of type 1000 formatted with 3, and the
                // counter is then reset to 0.
                if(MessageUtils.decryptFailures > 0){
                    SysMessage m = new SysMessage();
                    m.msg = String.format(service.getString(R.string.system_decrypt_failed_message_tip),MessageUtils.decryptFailures);
                    m.msgTime =  String.valueOf(AppState.now());
                    m.msgType = 1000;
                    DatabaseManager.getSysMessageStore().saveAndNotify(m);
                    MessageUtils.decryptFailures=0;
                }
                Logger.info(TAG, "handle messages finished, delete the temp file...");
                File temp = new File(Preferences.getUserDataDir() + "/temp/msg");
                if (temp.exists()) {
                    temp.delete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }
}
