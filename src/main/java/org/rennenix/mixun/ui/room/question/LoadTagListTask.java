/*
 * Fills the tag screen from local storage first. The background step lists the stored tags for the
 * given room id, and on the UI thread the activity's tag list is replaced by them and handed to
 * the adapter. It then starts SyncTagsTask to fetch the server's tags.
 */
package org.rennenix.mixun.ui.room.question;

import android.os.AsyncTask;

import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;

class LoadTagListTask extends AsyncTask {
    final QuestionTagActivity activity;

    LoadTagListTask(QuestionTagActivity activity) {
        this.activity = activity;
    }

    protected List loadTags(String... strArr) {
        String roomId = strArr[0];
        return DatabaseManager.getQuestionTagStore().listByRoom(roomId);
    }

    protected void showTags(List tagList) {
        // A null result leaves the shown list as it was, and the sync below still runs.
        if (tagList != null) {
            Logger.d(QuestionTagActivity.TAG, "taglist.size = " + tagList.size());
            activity.tags.clear();
            activity.tags.addAll(tagList);
            activity.tagAdapter.setItems(activity.tags);
            activity.tagAdapter.notifyDataSetChanged();
        }
        new SyncTagsTask(activity).execute(new String[] {activity.roomId});
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return loadTags((String[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        showTags((List) obj);
    }
}
