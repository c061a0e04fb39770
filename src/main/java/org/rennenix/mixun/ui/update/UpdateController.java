/*
 * Runs the update flow behind the UpdateChecker facade. checkUpdate stores the URL and parser and
 * starts FetchUpdateTask, which reports back through onNewVersion or onNoNewVersion. Results go to
 * the registered callback, or to a built-in toast or dialog when none is set. Dialog answers come
 * back through onUpdateChoice and onPostpone. The download id, DownloadManager, receiver flag and
 * forced flag are kept on the shared UpdateManager, which the receivers also use.
 */
package org.rennenix.mixun.ui.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.ui.update.helper.FetchUpdateTask;
import org.rennenix.mixun.ui.update.helper.UpdateCheckTimer;
import org.rennenix.mixun.ui.update.helper.UpdateDialog;
import org.rennenix.mixun.ui.update.helper.UpdateDialogListener;
import org.rennenix.mixun.ui.update.helper.UpdateEventListener;
import org.rennenix.mixun.ui.update.helper.UpdateStorage;
import org.rennenix.mixun.util.FileUtils;
import org.rennenix.mixun.util.NetworkChecker;

class UpdateController implements UpdateChecker, UpdateEventListener,
		UpdateDialogListener {

	final UpdateManager manager;

	private String url;

	private UpdateInfo updateInfo;

	private UpdateListener callback;

	private UpdateInfoParser parser;

	UpdateController(UpdateManager manager) {
		this.manager = manager;
	}

	public void parseUpdateInfo(String checkUpdateUrl) {
		// Only stores the server address for the next fetchUpdate; nothing is parsed here.
		this.url = checkUpdateUrl;
	}

	@Override
	public void checkUpdate(String checkUpdateUrl, UpdateInfoParser parser) {
		parseUpdateInfo(checkUpdateUrl);
		setParser(parser);
		// Always a non-forced fetch; the stored URL and parser are replaced on every call.
		fetchUpdate(false);
	}

	@Override
	public void setCallback(UpdateListener updateParser) {
		this.callback = updateParser;
	}

	public void setParser(UpdateInfoParser parser) {
		this.parser = parser;
	}

	public void startDownload(UpdateInfo updateInfo) {
		// With null info or no network, nothing happens, not even receiver registration.
		if (updateInfo != null && isNetworkAvailable()) {

			// Registered before enqueuing so the completion broadcast is not missed.
			registerReceivers();

			String mixunName = buildFileName(updateInfo.url);
			String storePath = Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
			if (!storePath.endsWith(File.separator)) {
				storePath += File.separator;
			}
			String mixunPath = storePath + mixunName;
			Preferences.getInstance().setDownloadApkPath(mixunPath);

			File mixunFile = new File(mixunPath);
			// A file already at that path whose MD5 matches the expected value is installed
			// directly through the FileProvider, with no download.
			if (mixunFile.exists() && TextUtils.equals(FileUtils.md5Hex(mixunFile), updateInfo.md5)) {
				manager.installApk(FileProvider.getUriForFile(manager.context, "org.rennenix.mixun.fileprovider", mixunFile));
			} else if (manager.useBrowser) {
				Uri uri = Uri.parse(updateInfo.url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				manager.context.startActivity(intent);
			} else {
				manager.downloadManager = (DownloadManager) manager.context
						.getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(manager.downloadId);
				Cursor cursor = manager.downloadManager.query(query);
				// A row for the current downloadId means a download already exists, so no second
				// request is enqueued; the cursor is closed in both branches.
				if (!cursor.moveToNext()) {
					cursor.close();
					DownloadManager.Request request = new DownloadManager.Request(
							Uri.parse(updateInfo.url));
					request.setTitle(mixunName);
					request.setDescription(updateInfo.description);
					request.setVisibleInDownloadsUi(true);
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
							| DownloadManager.Request.NETWORK_WIFI);
					request.setDestinationInExternalPublicDir(
							Environment.DIRECTORY_DOWNLOADS, mixunName);
					manager.downloadId = manager.downloadManager.enqueue(request);
				} else {
					cursor.close();
				}
			}
		}
	}

	void registerReceivers() {
		// 监听下载状态
		if (!manager.receiversRegistered) {
			// The flag stops a second registration; DownloadCompleteReceiver clears it when it
			// unregisters them.
			manager.receiversRegistered = true;
			Log.v("spy", "register");
			manager.context.registerReceiver(manager.completeReceiver,
					new IntentFilter(
							DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			manager.context.registerReceiver(manager.connectivityReceiver,
					new IntentFilter(
							ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	void fetchUpdate(boolean isForced) {
		// Kept on the manager so onNewVersion, called later by the task, knows whether to download
		// at once.
		manager.forced = isForced;

		if (isNetworkAvailable()) {
			FetchUpdateTask task = new FetchUpdateTask(manager.context, parser, this);
			task.execute(url);
		} else {
			if (isForced) {
				Toast.makeText(manager.context, R.string.network_not_activated,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 判断当前网络是否可用
	 * 
	 * @return
	 */
	boolean isNetworkAvailable() {
		return NetworkChecker.isAnyNetworkConnected(manager.context);
	}

	String buildFileName(String url) {
		// Example: a URL ending in "2.apk" has a dot in its last five characters, so the name
		// becomes the text after the last separator, such as "mixun-2.apk". A URL ending "/latest"
		// keeps "_temp@" plus its hash code. The URL needs at least five characters or substring
		// throws.
		String name = "_temp@" + url.hashCode();

		String sub = url.substring(url.length() - 5, url.length());
		if (sub.contains(".")) {
			name = url.substring(url.lastIndexOf(File.separator) + 1);
		}

		return name;
	}

	@Override
	public void onNoNewVersion() {
		if (callback != null) {
			callback.onNoUpdate();
		} else {
			Toast.makeText(manager.context, R.string.is_latest_version_label,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onNewVersion(UpdateInfo info) {
		this.updateInfo = info;

		// A forced result skips the dialog, toasts the version name and starts the download at
		// once.
		if (manager.forced) {
			String format = manager.context.getResources().getString(
					R.string.update_latest_version_title);
			String msg = String.format(format, updateInfo.versionName);
			Toast.makeText(manager.context, msg, Toast.LENGTH_LONG).show();
			startDownload(updateInfo);
		} else {
			if (callback != null) {
				callback.onUpdateFound(updateInfo);
			} else if (!Build.MANUFACTURER.equals("Xiaomi")) {
				new UpdateDialog(manager.context, updateInfo, this).show();
			}
		}
	}

	@Override
	public void onUpdateChoice(boolean next) {
		// next false downloads now; true saves the info and registers the receivers so
		// ConnectivityReceiver can resume once Wi-Fi returns.
		if (!next) {
			startDownload(updateInfo);
		} else {
			UpdateStorage storage = new UpdateStorage(manager.context);
			storage.save(updateInfo);
			registerReceivers();
		}
	}

	@Override
	public void onPostpone() {
		UpdateCheckTimer timer = UpdateCheckTimer.getInstance();
		long now = System.currentTimeMillis();
		// UpdateCheckCallback later asks this timer whether the wait has expired before showing
		// the same version again.
		timer.setLastTime(now);
	}

}
