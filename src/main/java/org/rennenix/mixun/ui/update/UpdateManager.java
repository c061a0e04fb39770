/*
 * Holds the state shared by the update flow: one lazily created instance with its context, the
 * download id and DownloadManager, both receivers, and the forced and browser flags. getInstance
 * returns the single UpdateController rather than the manager. The controller and the receivers
 * read and write these fields directly.
 */
package org.rennenix.mixun.ui.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 升级单例管理类，直接使用UpdateManager#getInstance(context)开始升级检测
 */
public class UpdateManager {
	protected static final String TAG = UpdateManager.class.getSimpleName();

	static UpdateController controller;

	public static UpdateManager instance = null;

	/**
	 * 是否强制更新
	 */
	boolean forced = false;

	/**
	 * 是否通过浏览器下载，默认使用系统下载
	 */
	boolean useBrowser = false;

	/**
	 * 下载完成和网络监听receiver是否注册
	 */
	boolean receiversRegistered = false;

	long downloadId = -12306l;

	DownloadManager downloadManager;

	/**
	 * 下载完成的监听器
	 */
	DownloadCompleteReceiver completeReceiver;

	/**
	 * 网络连接状态监听
	 */
	ConnectivityReceiver connectivityReceiver;

	Context context;

	/**
	 * 单例模式，获取升级单例对象
	 * 
	 * @param context
	 * @return
	 */
	public static UpdateChecker getInstance(Context context) {
		// The first caller's context is kept, and contexts passed later are ignored.
		if (instance == null) {
			instance = new UpdateManager(context);
		}
		UpdateChecker controller = instance.getController();

		return controller;
	}

	private UpdateManager(Context context) {
		this.context = context;
		this.completeReceiver = new DownloadCompleteReceiver(this);
		this.connectivityReceiver = new ConnectivityReceiver(this);
	}

	void installApk(Uri uri) {
		Intent intent = new Intent();
		// NEW_TASK is needed when the stored context is not an activity; the read grant lets the
		// installer open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(uri,
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	private UpdateChecker getController() {
		if (controller == null) {
			controller = new UpdateController(this);
		}
		return controller;
	}
}
