/*
 * A chat plugin that starts GraffitiActivity from the activity set through setActivity, with
 * request code 1005, and returns null; getType reports 2. Title and icon come from resources, so
 * attach must already have supplied a context.
 */
package org.rennenix.mixun.plugin;

import android.app.Activity;
import android.content.Intent;

import org.rennenix.mixun.R;
import org.rennenix.mixun.ui.GraffitiActivity;

public class CanvasPlugin extends PluginBase {
	
	public CanvasPlugin() {
	}

	@Override
	public void init() {
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public String getTitle() {
		return getContext().getResources().getString(
				R.string.chat_canvas_plugin_title);
	}

	@Override
	public int getIconRes() {
		return R.drawable.selector_iv_chat_canvas_plugin;
	}

	@Override
	public Object open() {
		final Activity activity = getActivity();
		Intent intent = new Intent();
		intent.setClass(activity, GraffitiActivity.class);
		activity.startActivityForResult(intent, 1005);
		return null;
	}

}
