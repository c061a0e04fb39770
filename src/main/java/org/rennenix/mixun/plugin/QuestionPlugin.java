/*
 * A chat plugin that starts QuestionAddActivity with request code 1007, passing
 * RoomChatActivity.currentRoomId as the "roomid" extra; getType reports 3. Title and icon come
 * from resources.
 */
package org.rennenix.mixun.plugin;

import android.app.Activity;
import android.content.Intent;

import org.rennenix.mixun.R;
import org.rennenix.mixun.ui.room.RoomChatActivity;
import org.rennenix.mixun.ui.room.question.QuestionAddActivity;

public class QuestionPlugin extends PluginBase {
	
	public QuestionPlugin() {
	}
	
	@Override
	public void init() {
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public String getTitle() {
		return getContext().getResources().getString(
				R.string.chat_question_plugin_title);
	}

	@Override
	public int getIconRes() {
		return R.drawable.selector_iv_chat_question_plugin;
	}

	@Override
	public Object open() {
		final Activity activity = getActivity();
		Intent intent = new Intent();
		intent.setClass(activity, QuestionAddActivity.class);
		// The static room id is read at the moment open runs, not when the plugin is created.
		intent.putExtra("roomid", RoomChatActivity.currentRoomId);
		activity.startActivityForResult(intent, 1007);
		return null;
	}

}
