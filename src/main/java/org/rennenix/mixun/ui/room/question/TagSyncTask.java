/*
 * Reconciles a room's tags with the server on a background thread. It reads the local version and
 * aliases, fetches the tag payload, decrypts it with the room's key pair, and decodes it into
 * aliases. When the server has at least as many aliases as local storage, missing ones are saved
 * and added to activity.tags. Otherwise local aliases the server lacks are deleted from the store.
 * The chips are redrawn afterwards in every case.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import java.util.List;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.RoomAlias;
import org.rennenix.mixun.data.model.RoomEntity;
import org.json.JSONObject;

class TagSyncTask extends AsyncTask<String, Void, Void>{

    final QuestionAddActivity activity;

    TagSyncTask(QuestionAddActivity activity){
        super();
        this.activity = activity;
    }

    protected Void syncTags(String... params){
        String roomId = params[0];
        // With an empty roomId nothing is synced, but onPostExecute still redraws.
        if(!TextUtils.isEmpty(roomId)){
            int localVersion = DatabaseManager.getRoomStore().getRoomType(roomId);
            List<RoomAlias> localAliases = DatabaseManager.getQuestionTagStore().listByRoom(roomId);

            try {
                JSONObject tagJson = AppController.getServiceManager().getQuestionTags(roomId, localVersion);
                // getString throws when a key is missing. The catch below then skips the whole
                // sync.
                String tagCipher = tagJson.getString("tag.name");
                String tagCipherNonce = tagJson.getString("tag.nonce");
                String tagPublicKey = tagJson.getString("tag.key");
                // An empty cipher means there is nothing to apply.
                if(!TextUtils.isEmpty(tagCipher)){
                    RoomEntity room = DatabaseManager.getRoomStore().getRoom(roomId);
                    // The nonce goes in as the raw bytes of its string. The room's stored keys are
                    // Base64-decoded, and the sender key and cipher are passed as strings.
                    byte[] tagPlain = AppController.getServiceManager().getCrypto().decryptRoomMsg(tagCipherNonce.getBytes(), Base64.decode(room.publicKey, Base64.DEFAULT), Base64.decode(room.privateKey, Base64.DEFAULT), tagPublicKey, tagCipher);
                    List<RoomAlias> remoteAliases = AppController.getSyncManager().parseTags(activity.roomId, new String(tagPlain));

                    // The choice depends only on counts. With 5 remote and 3 local aliases the
                    // sync merges, and with 2 remote and 3 local it deletes.
                    if(remoteAliases.size() >= localAliases.size()){
                        // The merge branch only adds and never removes a local alias.
                        for(RoomAlias alias : remoteAliases){
                            if(!DatabaseManager.getQuestionTagStore().hasTag(alias)){
                                DatabaseManager.getQuestionTagStore().saveEntity(alias, false);
                            }
                            if(!activity.tags.contains(alias)){
                                activity.tags.add(alias);
                            }
                        }
                    }else{
                        // fewer tags on the server: delete the local ones it no longer has
                        remoteAliases.retainAll(localAliases);
                        // Example: local {a,b,c} and remote {a,b}. retainAll leaves remote as
                        // {a,b}, and removeAll leaves local as {c}, which is then deleted.
                        // Deletion touches the store and activity.tags, so c is dropped from both.
                        localAliases.removeAll(remoteAliases);
                        for(int i=0; i<localAliases.size(); i++){
                            RoomAlias alias = localAliases.get(i);
                            DatabaseManager.getQuestionTagStore().removeEntity(alias, false);
                            activity.tags.remove(alias);
                        }
                    }

                }
            } catch (Exception e) {
                // Any failure in fetching, parsing or decrypting is printed and swallowed, and
                // onPostExecute still runs.
                e.printStackTrace();
            }
        }
        return null;
    }

    protected void onSyncFinished(Void v){
        super.onPostExecute(v);
        // Redraws the chips from whatever the sync added to activity.tags.
        activity.renderTags();
    }

    @Override
    protected Void doInBackground(String... params) {
        return syncTags(params);
    }

    @Override
    protected void onPostExecute(Void v) {
        onSyncFinished(v);
    }
}
