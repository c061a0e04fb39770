/*
 * A chat plugin that opens the system image picker over external media with request code 1003,
 * starting it from the activity given to setActivity; getType reports 5. Its title needs the
 * context supplied by attach.
 */
package org.rennenix.mixun.plugin;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import org.rennenix.mixun.R;

public class PicturePlugin extends PluginBase {
	
	public PicturePlugin() {
	}

	@Override
	public void init() {
	}

	@Override
	public int getType() {
		return 5;
	}

	@Override
	public String getTitle() {
		return getContext().getResources().getString(
				R.string.chat_picture_plugin_title);
	}

	@Override
	public int getIconRes() {
		return R.drawable.selector_iv_chat_picture_plugin;
	}

	@Override
	public Object open() {
		final Activity activity = getActivity();
		activity.startActivityForResult(
				new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				1003);
		return null;
	}

}
