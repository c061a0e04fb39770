/*
 * A chat plugin that starts FileBrowserActivity from the activity set through setActivity, with
 * request code 1002, and returns null; getType reports 4. Title and icon come from resources, so
 * attach must already have supplied a context.
 */
package org.rennenix.mixun.plugin;

import android.app.Activity;
import android.content.Intent;

import org.rennenix.mixun.R;
import org.rennenix.mixun.ui.filebrowser.FileBrowserActivity;

public class FilePlugin extends PluginBase {
	
	public FilePlugin() {
	}

	@Override
	public void init() {
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public String getTitle() {
		return getContext().getResources().getString(
				R.string.chat_file_plugin_title);
	}

	@Override
	public int getIconRes() {
		return R.drawable.selector_iv_chat_file_plugin;
	}

	@Override
	public Object open() {
		final Activity activity = getActivity();
		Intent intent = new Intent();
		intent.setClass(activity, FileBrowserActivity.class);
		activity.startActivityForResult(intent, 1002);
		return null;
	}

}
