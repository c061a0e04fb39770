/*
 * Refreshes a room's question tags from the server. The background step fetches the encrypted tag
 * record and decrypts it with the room's public and private keys. It parses the result into
 * RoomAlias objects and, if any came back, replaces every stored tag with them. The UI step adds
 * the ones the activity does not show yet and refreshes the adapter. Any exception is only printed
 * and leaves pendingTags null, so the screen is just redrawn.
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
import org.json.JSONException;
import org.json.JSONObject;

class SyncTagsTask extends AsyncTask {
    final QuestionTagActivity activity;
    private List<RoomAlias> pendingTags;

    SyncTagsTask(QuestionTagActivity activity) {
        this.activity = activity;
    }

    protected Void syncTags(String... strArr) {
        String roomId = strArr[0];
        if (!TextUtils.isEmpty(roomId)) {
            int roomType = DatabaseManager.getRoomStore().getRoomType(roomId);
            try {
                JSONObject result = AppController.getServiceManager().getQuestionTags(roomId, roomType);
                // A missing field throws JSONException, and an empty tag.name skips decryption and
                // leaves everything as it was.
                String tagCmd = result.getString("tag.name");
                String tagNonce = result.getString("tag.nonce");
                String tagKey = result.getString("tag.key");
                if (!TextUtils.isEmpty(tagCmd)) {
                    RoomEntity room = DatabaseManager.getRoomStore().getRoom(roomId);
                    byte[] decrypted = AppController.getServiceManager().getCrypto()
                            .decryptRoomMsg(tagNonce.getBytes(), Base64.decode(room.publicKey, 0), Base64.decode(room.privateKey, 0), tagKey, tagCmd);
                    String decoded = new String(decrypted);
                    // Parsing uses activity.roomId, while the fetch used the passed roomId.
                    List tagList = AppController.getSyncManager().parseTags(activity.roomId, decoded);
                    // An empty or null parse keeps the stored tags. Otherwise clearAll runs before
                    // saving, so tags dropped on the server also leave the store.
                    if (tagList != null && tagList.size() > 0) {
                        DatabaseManager.getQuestionTagStore().clearAll();
                        for (RoomAlias alias : (List<RoomAlias>) tagList) {
                            DatabaseManager.getQuestionTagStore().saveEntity(alias, false);
                        }
                        pendingTags = (List<RoomAlias>) tagList;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only adds: tags already shown, by RoomAlias equality, are skipped, and tags missing from the
     * server result stay on screen.
     */
    protected void showTags(Void voidArg) {
        if (pendingTags != null) {
            for (RoomAlias alias : pendingTags) {
                if (!activity.tags.contains(alias)) {
                    activity.tags.add(alias);
                }
            }
        }
        activity.tagAdapter.notifyDataSetChanged();
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return syncTags((String[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        showTags((Void) obj);
    }
}
