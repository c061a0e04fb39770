/*
 * Reads the room's stored aliases on a background thread. On the main thread it appends them to
 * activity.tags and redraws the chips. It then always starts TagSyncTask, so the server sync runs
 * only after the local load has finished, even when the load returned null.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.RoomAlias;

class LoadTagsTask extends AsyncTask<String,Void,List<RoomAlias>>{

    final QuestionAddActivity activity;

    LoadTagsTask(QuestionAddActivity activity){
        super();
        this.activity = activity;
    }

    protected List<RoomAlias> loadTags(String... params){
        String roomId = params[0];
        return DatabaseManager.getQuestionTagStore().listByRoom(roomId);
    }

    protected void onTagsLoaded(List<RoomAlias> tags){
        if(tags != null){
            // Appended without a duplicate check, after any tags already added by bus events.
            activity.tags.addAll(tags);
            activity.renderTags();
        }
        // Runs on AsyncTask's default executor with the activity's roomId.
        new TagSyncTask(activity).execute(activity.roomId);
    }

    @Override
    protected List<RoomAlias> doInBackground(String... params) {
        return loadTags(params);
    }

    @Override
    protected void onPostExecute(List<RoomAlias> tags) {
        onTagsLoaded(tags);
    }

}
