/*
 * Camera plugin for the chat panel. It reports type 1 and takes its title and icon from resources.
 * open() launches the system image-capture activity, with the output aimed at BitmapUtils' temp
 * photo path. The photo arrives later through the activity's result callback under request code
 * 1004, and open() itself returns null.
 */
package org.rennenix.mixun.plugin.builtin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.rennenix.mixun.R;
import org.rennenix.mixun.plugin.PluginBase;
import org.rennenix.mixun.util.BitmapUtils;

/**
 * 拍照插件: 照片写入临时路径, 由聊天页在请求码1004中处理
 */
public class ExtensionPlugin extends PluginBase {
	
	public ExtensionPlugin() {
	}

	@Override
	public void init() {
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public String getTitle() {
		return getContext().getResources().getString(
				R.string.chat_camera_plugin_title);
	}

	@Override
	public int getIconRes() {
		return R.drawable.selector_iv_chat_camera_plugin;
	}

	@Override
	public Object open() {
		final Activity activity = getActivity();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(BitmapUtils.getTempPhotoPath())));
		activity.startActivityForResult(intent, 1004);
		return null;
	}

}
