/*
 * Binds each cloud-file row of a room's file list: type icon, owner name, size and time, then the
 * item's numeric status decides the action button's label, progress bar and click listener. A
 * long-press opens a bottom-sheet menu whose entries depend on status, on canManage and on whether
 * the current user owns the file. Menu choices go back through FileMenuListener into the dialog,
 * cancel, pause, reupload and rename helpers here. Those helpers change FileEntity fields and
 * persist them with the room cloud-file store's saveAndNotify. Select mode keeps chosen items in
 * selectedItems and marks them with the item's hidden flag.
 */
package org.rennenix.mixun.ui.room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.sdk.android.oss.storage.TaskHandler;
import com.cocosw.bottomsheet.BottomSheet;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.StoragePaths;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message2.FriendEventHandler;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.cloud.CloudFileForwardActivity;
import org.rennenix.mixun.ui.cloud.CloudFileForwardRoomActivity;
import org.rennenix.mixun.ui.custom.ChatListAdapter;
import org.rennenix.mixun.ui.custom.ViewHolder;
import org.rennenix.mixun.util.DialogUtil;
import org.rennenix.mixun.util.FileUtils;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.TimeUtils;
import org.rennenix.mixun.util.ToastUtils;

public class RoomCloudFileAdapter extends ChatListAdapter {
	private RoomEntity room;
	/**
	 * This must be the hosting activity: showOperationMenu casts it to Activity and
	 * updateProgressView casts it to RoomFileListActivity.
	 */
	Context context4;
	/**
	 * pageStart and pageCount mark the slice of adapter positions that refreshItem scans. This
	 * class never assigns them, so callers must keep them within the item count.
	 */
	public int pageStart;
	public int pageCount;
	private ListView listView;
	/**
	 * Raw map from FileEntity.rowId to the selected item. selectAll fills it, and deselectAll or
	 * leaving select mode clears it. getSelectedItems returns this same map, not a copy.
	 */
	Map selectedItems = new HashMap();
	private boolean selectedAll = false;
	private boolean selectMode = false;
	/**
	 * When true, rename and delete are offered for any finished file. Otherwise delete appears
	 * only for files whose peerId equals the current user's id.
	 */
	private boolean canManage;

	/**
	 * Each listener is built once and shared by every row, so row-specific data has to come from
	 * the view tag that bindCloudFileView sets.
	 */
	private final View.OnClickListener resumeListener = new RoomItemClickListener(this);
	private final View.OnClickListener pauseListener = new PauseClickListener(this);
	private final View.OnClickListener saveListener = new ConfirmReceiveClickListener(this);
	private final View.OnClickListener saveToCloudListener = new SaveClickListener(this);
	private final View.OnClickListener contactListener = new ContactClickListener(this);
	private final View.OnClickListener openFileListener = new OpenFileClickListener(this);
	public static final String TAG = RoomCloudFileAdapter.class.getSimpleName();

	public RoomCloudFileAdapter(Context paramContext, RoomEntity paramRoomEntity,
			List paramList, int paramInt, ListView paramListView, boolean paramBoolean) {
		super(paramContext, paramList, paramInt);
		this.context4 = paramContext;
		this.listView = paramListView;
		this.room = paramRoomEntity;
		this.canManage = paramBoolean;
	}

	/**
	 * Reads the package archive at the path and loads its icon. Pointing sourceDir and
	 * publicSourceDir at the archive lets loadIcon find resources in an APK that is not installed.
	 * Returns null for an empty path or an archive that cannot be parsed; the caller then uses the
	 * generic APK icon.
	 */
	private Drawable loadApkIcon(String paramString) {
		if ((paramString == null) || (TextUtils.isEmpty(paramString)))
			return null;
		PackageInfo localPackageInfo = this.context4.getPackageManager()
				.getPackageArchiveInfo(paramString, 1);
		if (localPackageInfo != null) {
			ApplicationInfo localApplicationInfo = localPackageInfo.applicationInfo;
			if (Build.VERSION.SDK_INT >= 8) {
				localApplicationInfo.sourceDir = paramString;
				localApplicationInfo.publicSourceDir = paramString;
			}
			return localApplicationInfo.loadIcon(this.context4.getPackageManager());
		}
		return null;
	}

	/**
	 * Below 1024 the result is bytes, below 1048576 whole kilobytes (2047 gives "1KB"), otherwise
	 * megabytes with one truncated decimal. For example 1536000 gives 1536000/1048576 = 1 and
	 * 487424*10/1048576 = 4, so "1.4MB". Nothing rounds up.
	 */
	private String formatSize(long paramLong) {
		if (paramLong < 1024L)
			return paramLong + "B";
		if (paramLong < 1048576L)
			return paramLong / 1024L + "KB";
		return paramLong / 1048576L + "." + (paramLong % 1048576L) * 10L / 1048576L
				+ "MB";
	}

	/**
	 * Maps a dotted extension such as ".docx" to a drawable. Matching is exact and case-sensitive,
	 * so ".JPG", null or any unlisted extension gets ic_file_unknow. The caller handles ".apk"
	 * before it reaches this method.
	 */
	private int getFileTypeIcon(String paramString) {
		int i = R.drawable.ic_file_unknow;
		if (paramString == null)
			return i;
		if (paramString.equals(".avi"))
			i = R.drawable.file_type_avi;
		else if (paramString.equals(".bat"))
			i = R.drawable.file_type_bat;
		else if (paramString.equals(".bmp"))
			i = R.drawable.file_type_bmp;
		else if (paramString.equals(".doc"))
			i = R.drawable.file_type_doc;
		else if (paramString.equals(".docx"))
			i = R.drawable.file_type_doc;
		else if (paramString.equals(".gif"))
			i = R.drawable.file_type_gif;
		else if (paramString.equals(".html"))
			i = R.drawable.ic_file_html;
		else if (paramString.equals(".htm"))
			i = R.drawable.ic_file_html;
		else if (paramString.equals(".inf"))
			i = R.drawable.file_type_inf;
		else if (paramString.equals(".ini"))
			i = R.drawable.file_type_ini;
		else if (paramString.equals(".java"))
			i = R.drawable.file_type_java;
		else if (paramString.equals(".jpg"))
			i = R.drawable.file_type_jpg;
		else if (paramString.equals(".jpeg"))
			i = R.drawable.file_type_jpg;
		else if (paramString.equals(".mov"))
			i = R.drawable.file_type_mov;
		else if (paramString.equals(".mp3"))
			i = R.drawable.file_type_mp3;
		else if (paramString.equals(".mp4"))
			i = R.drawable.file_type_mp4;
		else if (paramString.equals(".mpeg"))
			i = R.drawable.file_type_mpeg;
		else if (paramString.equals(".pdf"))
			i = R.drawable.file_type_pdf;
		else if (paramString.equals(".png"))
			i = R.drawable.ic_file_photo;
		else if (paramString.equals(".ppt"))
			i = R.drawable.file_type_ppt;
		else if (paramString.equals(".pptx"))
			i = R.drawable.file_type_ppt;
		else if (paramString.equals(".psd"))
			i = R.drawable.file_type_psd;
		else if (paramString.equals(".rar"))
			i = R.drawable.file_type_rar;
		else if (paramString.equals(".txt"))
			i = R.drawable.file_type_txt;
		else if (paramString.equals(".wav"))
			i = R.drawable.file_type_wav;
		else if (paramString.equals(".wma"))
			i = R.drawable.file_type_wma;
		else if (paramString.equals(".xls"))
			i = R.drawable.file_type_xls;
		else if (paramString.equals(".xlsx"))
			i = R.drawable.file_type_xls;
		else if (paramString.equals(".xml"))
			i = R.drawable.ic_file_xml;
		else if (paramString.equals(".zip"))
			i = R.drawable.file_type_zip;
		return i;
	}

	/**
	 * Builds the long-press sheet from the item's status. Statuses are compared as plain integers,
	 * so the order of these checks decides which branch runs.
	 */
	void showOperationMenu(FileEntity paramCloudFileBean) {
		BottomSheet.Builder localBuilder = new BottomSheet.Builder(
				(Activity) this.context4);
		int i = paramCloudFileBean.status;
		RoomFileListActivity.logFileStatus(i);

		// Below 300007, status 300005 gets rename/delete rules like finished files but no
		// redownload. The five listed transfer statuses get cancel and reupload, plus delete for
		// the owner. Any other status below 300007 adds no entries.
		if (i < 300007) {
			if (i == 300005) {
				if (this.canManage) {
					localBuilder.sheet(R.id.atcion_menu_cloudfile_rename,
							R.string.cloudfile_action_rename);
					localBuilder.sheet(R.id.action_menu_cloudfile_delete,
							R.string.cloudfile_action_delete);
				} else if (paramCloudFileBean.peerId
						.equals(DatabaseManager.getUserId())) {
					localBuilder.sheet(R.id.action_menu_cloudfile_delete,
							R.string.cloudfile_action_delete);
				}

			} else if ((i == 300002) || (i == 300006) || (i == 300004)
					|| (i == 300003) || (i == 300050)) {
				localBuilder.sheet(R.id.action_menu_cloudfile_cancelupload,
						R.string.cloudfile_action_cancel);
				localBuilder.sheet(R.id.action_menu_cloudfile_reupload,
						R.string.cloudfile_action_reupload);
				if (paramCloudFileBean.peerId
						.equals(DatabaseManager.getUserId())) {
					localBuilder.sheet(R.id.action_menu_cloudfile_delete,
							R.string.cloudfile_action_delete);
				}
			}
		} else {
			// Every status of 300007 or above offers redownload, plus rename/delete for managers
			// or delete for the owner.
			if (this.canManage) {
				localBuilder.sheet(R.id.atcion_menu_cloudfile_rename,
						R.string.cloudfile_action_rename);
				localBuilder.sheet(R.id.action_menu_cloudfile_delete,
						R.string.cloudfile_action_delete);
			} else if (paramCloudFileBean.peerId
					.equals(DatabaseManager.getUserId())) {
				localBuilder.sheet(R.id.action_menu_cloudfile_delete,
						R.string.cloudfile_action_delete);
			}
			localBuilder.sheet(R.id.action_menu_cloudfile_redownload,
					R.string.cloudfile_action_redownload);
		}

		// FileMenuListener receives the chosen entry together with this item, which links the menu
		// back to the helper methods below.
		localBuilder.listener(new FileMenuListener(this, paramCloudFileBean));
		localBuilder.show();
	}

	/**
	 * Static fields are bound first, then updateProgressView sets the action state. refreshItem
	 * also runs updateProgressView alone for progress updates.
	 */
	private void bindItemViews(ViewHolder itemHolder, FileEntity item) {
		bindCloudFileView(itemHolder, item);
		updateProgressView(itemHolder, item);
	}

	/**
	 * Sends the file's metadata and keys as extras to CloudFileForwardActivity. The size goes as a
	 * String. The key names, including "encyrptnonce", must match what the receiving activity
	 * reads.
	 */
	final void openCloudFile(FileEntity item) {
		Intent localIntent = new Intent();
		localIntent.putExtra("filename", item.fileName);
		localIntent.putExtra("fileid", item.fileId);
		localIntent.putExtra("filelength", String.valueOf(item.fileSize));
		localIntent.putExtra("filehash", item.hash);
		localIntent.putExtra("encryptkey", item.fileKey);
		localIntent.putExtra("encyrptnonce", item.nonce);
		localIntent.putExtra("filetype", item.fileType);
		localIntent.putExtra("filepath", item.filePath);
		localIntent.setClass(this.context4, CloudFileForwardActivity.class);
		this.context4.startActivity(localIntent);
	}

	/**
	 * Fills a row's static parts and its click behaviour. Rows are recycled, so each branch sets
	 * or clears every listener and visibility explicitly.
	 */
	private void bindCloudFileView(ViewHolder holder, FileEntity item) {
		holder.setOnLongClickListener2(R.id.ll_cloud_parent,
				new CloudFileLongClickListener(this, item));
		holder.setOnClickListener2(R.id.ll_cloud_parent, new FileSelectListener(this, item, holder));

		// In select mode a row tap toggles selection through FileSelectListener and the long-press
		// menu is removed. Outside it the tap listener is cleared and only long-press remains. The
		// item's hidden flag is used as the checkbox's selected state.
		if (this.selectMode) {
			holder.setVisible(R.id.iv_file_select, true);
			holder.setVisibility2(R.id.tv_action, View.INVISIBLE);
			if (item.hidden)
				holder.setBackgroundResource2(R.id.iv_file_select, R.drawable.ic_image_checkbox_select_36dp);
			else
				holder.setBackgroundResource2(R.id.iv_file_select, R.drawable.ic_image_checkbox_normal_36dp);
			holder.setOnLongClickListener2(R.id.ll_cloud_parent, null);
		} else {
			holder.setVisible(R.id.iv_file_select, false);
			holder.setVisible(R.id.tv_action, true);
			holder.setOnClickListener2(R.id.ll_cloud_parent, null);
		}

		String fileownner = item.peerId;
		Logger.verbose(TAG, "owner = " + fileownner);
		String name = "";

		// If the owner is the current user or the room's maskId, the profile username is shown. In
		// rooms whose type is not 300000 and that are advance or not managed by this user, the
		// name comes from the head store; otherwise it comes from contacts. If no name is found,
		// the raw peerId is shown.
		if (!TextUtils.isEmpty(fileownner)) {
			if ((fileownner.equals(DatabaseManager.getUserId()))
					|| (fileownner.equals(this.room.maskId))) {
				name = DatabaseManager.getProfile().getUsername();
			} else if (this.room.roomType != 300000
					&& (this.room.advance || !canManage)) {
				if (DatabaseManager.getHeadStore().findByUuid(fileownner) != null)
					name = DatabaseManager.getHeadStore().getNameByUuid(fileownner);
			} else if (DatabaseManager.getContactStore().getByPeerId(fileownner) != null) {
				name = DatabaseManager.getContactStore().getPeerName(fileownner);
			}
			holder.setText2(R.id.tv_file_owner,
					TextUtils.isEmpty(name) ? fileownner : name);
		} else {
			holder.setText2(R.id.tv_file_owner,
					getString(R.string.cloudfile_file_from_unknown));
		}

		String ext = null;
		// The extension keeps its dot and starts at the last one, so "a.tar.gz" gives ".gz" and
		// "README" gives null, which maps to the unknown icon.
		int i = item.fileName.lastIndexOf(".");
		if (i != -1) {
			ext = item.fileName.substring(i, item.fileName.length());
		}
		if (".apk".equals(ext)) {
			Drawable icon = loadApkIcon(item.filePath);
			if (icon != null)
				holder.setBackground(R.id.iv_type, icon);
			else
				holder.setBackgroundResource2(R.id.iv_type, R.drawable.ic_file_apk);
		} else {
			holder.setBackgroundResource2(R.id.iv_type, getFileTypeIcon(ext));
		}
		holder.setText2(R.id.tv_file_name, item.fileName);
		holder.setText2(R.id.tv_file_size, formatSize(item.fileSize));
		holder.setText2(R.id.tv_file_time, TimeUtils.formatTimestamp(item.comeTime));
		// The action button's tag carries the FileEntity, so the shared click listeners can tell
		// which row was tapped.
		holder.setTag2(R.id.tv_action, item);
	}

	/**
	 * Takes the same extras as openCloudFile but starts CloudFileForwardRoomActivity instead.
	 */
	final void openCloudFileInRoom(FileEntity item) {
		Intent localIntent = new Intent();
		localIntent.putExtra("filename", item.fileName);
		localIntent.putExtra("fileid", item.fileId);
		localIntent.putExtra("filelength", String.valueOf(item.fileSize));
		localIntent.putExtra("filehash", item.hash);
		localIntent.putExtra("encryptkey", item.fileKey);
		localIntent.putExtra("encyrptnonce", item.nonce);
		localIntent.putExtra("filetype", item.fileType);
		localIntent.putExtra("filepath", item.filePath);
		localIntent.setClass(this.context4,CloudFileForwardRoomActivity.class);
		this.context4.startActivity(localIntent);
	}

	/**
	 * First brings the item's status in line with the file on disk, then sets progress and the
	 * action button. Every bind also calls updateRefreshEnabled on the host activity.
	 */
	private void updateProgressView(ViewHolder holder, FileEntity item) {
		((RoomFileListActivity) this.context4).updateRefreshEnabled();
		// The progress bar is hidden for finished, not-yet-downloaded and save-pending statuses
		// and shown for all others.
		if ((item.status == 300005) || (item.status == 300011)
				|| (item.status == 300007) || (item.status == 300050)
				|| (item.status == 300015)) {
			holder.setVisibility2(R.id.pb_progress, View.INVISIBLE);
		} else {
			holder.setVisibility2(R.id.pb_progress, View.VISIBLE);
		}
		// A 300007 item whose local file exists with exactly fileSize bytes is promoted to 300011.
		// A 300011 or 300005 item whose file has vanished drops back to 300007 with completeSize
		// 0. Each change is written with saveAndNotify, so binding a row can write to the store,
		// and the switch below sees the new status.
		if ((item.status == 300007)) {
			File file = new File(item.filePath);
			if (file.exists() && (file.length() == item.fileSize)) {
				item.status = 300011;
				DatabaseManager.getRoomCloudFileStore().saveAndNotify(item);
			}
		} else if (((item.status == 300011) || (item.status == 300005)) && (!new File(item.filePath).exists())) {
			item.status = 300007;
			item.completeSize = 0L;
			DatabaseManager.getRoomCloudFileStore().saveAndNotify(item);
		}

		// The multiply is done in long before dividing, which avoids int overflow on large files:
		// 512 of 2048 bytes gives 51200/2048 = 25.
		int i = 0;
		try {
			i = (int) (100L * item.completeSize / item.fileSize);
		} catch (ArithmeticException localArithmeticException) {
			// zero-length file: progress stays at 0
		}

		Logger.verbose(TAG, "percentage = " + i);
		// While selecting, the action button is disabled, so taps only toggle selection.
		if (this.selectMode)
			holder.setEnabled2(R.id.tv_action, false);
		else
			holder.setEnabled2(R.id.tv_action, true);

		// Statuses not listed here leave the row's earlier text and listener unchanged.
		switch (item.status) {
		case 300011:
		case 300005:
			holder.setText2(R.id.tv_action,
					getString(R.string.cloudfile_action_open));
			holder.setOnClickListener2(R.id.tv_action, this.openFileListener);
			break;
		case 300007:
			holder.setText2(R.id.tv_action,
					getString(R.string.cloudfile_action_download));
			holder.setOnClickListener2(R.id.tv_action, this.resumeListener);
			break;
		case 300006:
		case 300004:
			holder.setProgress2(R.id.pb_progress, i);
			holder.setText2(R.id.tv_action,
					getString(R.string.cloudfile_action_continue));
			holder.setOnClickListener2(R.id.tv_action, this.resumeListener);
			break;
		case 300003:
			holder.setProgress2(R.id.pb_progress, i);
			holder.setText2(R.id.tv_action,
					getString(R.string.cloudfile_action_pause));
			holder.setOnClickListener2(R.id.tv_action, this.pauseListener);
			break;
		case 300002:
			holder.setProgress2(R.id.pb_progress, i);
			holder.setText2(R.id.tv_action,
					getString(R.string.cloudfile_action_encrypt));
			holder.setOnClickListener2(R.id.tv_action, null);
			break;
		case 300008:
			holder.setProgress2(R.id.pb_progress, i);
			holder.setText2(R.id.tv_action,
					getString(R.string.cloudfile_action_pause));
			holder.setOnClickListener2(R.id.tv_action, this.pauseListener);
			break;
		case 300009:
			holder.setProgress2(R.id.pb_progress, i);
			holder.setText2(R.id.tv_action,
					getString(R.string.cloudfile_action_continue));
			holder.setOnClickListener2(R.id.tv_action, this.resumeListener);
			break;
		case 300012:
			holder.setProgress2(R.id.pb_progress, i);
			holder.setText2(R.id.tv_action,
					getString(R.string.cloudfile_action_continue));
			holder.setOnClickListener2(R.id.tv_action, this.resumeListener);
			break;
		case 300014:
			holder.setText2(R.id.tv_action,
					getString(R.string.cloudfile_action_decrypt_failed));
			holder.setOnClickListener2(R.id.tv_action, null);
			break;
		// 300015 and 300050 both show the save label but use different listeners: 300015 goes to
		// ConfirmReceiveClickListener, and 300050 goes to SaveClickListener, which reports the
		// upload result on a background thread.
		case 300015:
			holder.setText2(R.id.tv_action,
					getString(R.string.cloudfile_action_save));
			holder.setOnClickListener2(R.id.tv_action, this.saveListener);
			break;
		case 300050:
			holder.setText2(R.id.tv_action,
					getString(R.string.cloudfile_action_save));
			holder.setOnClickListener2(R.id.tv_action, this.saveToCloudListener);
			break;
		}
	}

	/**
	 * Prefills at most the first 64 characters and selects the part before the last dot. For
	 * "report.pdf" only "report" is highlighted, and a name without a dot is selected in full.
	 * RenameListener handles the entered text.
	 */
	final void showRenameDialog(final FileEntity item) {
		String filename = item.fileName;
		if (filename.length() > 64)
			filename = filename.substring(0, 64);
		int i = filename.lastIndexOf(".");
		if (i == -1)
			i = filename.length();
		EditText editText = DialogUtil.showInputDialog(this.context4,
				"", new RenameListener(this, item));
		editText.setText(filename);
		editText.setSelection(0, i);
	}

	/**
	 * Confirming runs StartImageThreadCallback for this item; the message is the string resource
	 * formatted with the file name.
	 */
	final void showCancelDialog(FileEntity item) {
		String message = String.format(getString(R.string.cloudfile_cacel_message), item.fileName);
		DialogUtil.showConfirmDialog(this.context4, message,
				new StartImageThreadCallback(this, item));
	}

	/**
	 * Confirming runs UploadImageInfoCallback for this item.
	 */
	final void showDeleteDialog(FileEntity item) {
		String message = String.format(getString(R.string.roomcloudfile_delete_message), item.fileName);
		DialogUtil.showConfirmDialog(this.context4, message,
				new UploadImageInfoCallback(this, item));
	}

	/**
	 * A null item is ignored. If the local source file is missing, the user sees a toast and
	 * nothing else happens; otherwise the item is passed to MessageSender.abortImageUpload.
	 */
	final void reupload(FileEntity item) {
		if (item == null) {
			return;
		}
		String localsource = item.filePath;
		File source = new File(localsource);
		if (!source.exists()) {
			ToastUtils.showToast(this.context4,
					"源文件不存在, 无法重新上传!");
		} else {
			MessageSender.abortImageUpload(item);
		}
	}

	/**
	 * First stops any running handler for the fileId and removes it from MessageSender, then
	 * deletes the local and encrypted temp files, so a running task does not keep using them. The
	 * item is then reset to 300007 with zero progress, saved, and last passed to
	 * MessageSender.cancelImageUpload.
	 */
	final void cancelTask(FileEntity item) {
		if (item == null)
			return;
		TaskHandler baseTask = MessageSender
				.getTaskHandler(item.fileId);
		if (baseTask != null) {
			baseTask.cancel();
			MessageSender.removeTaskHandler(item.fileId);
		}

		File localFile = new File(item.filePath);
		if (localFile.exists()) {
			localFile.delete();
		}

		File tempFile = new File(item.encryptFilePath);
		if (tempFile.exists()) {
			tempFile.delete();
		}

		item.status = 300007;
		item.completeSize = 0L;
		DatabaseManager.getRoomCloudFileStore().saveAndNotify(item);
		MessageSender.cancelImageUpload(item);
	}

	/**
	 * Only 300003 and 300008 can be paused. The running handler, if any, is cancelled and removed,
	 * and the status moves to 300004 or 300009; updateProgressView shows both as continue with the
	 * resume listener. Any other status is left as it is.
	 */
	final void pauseTask(FileEntity item) {
		int status = item.status;
		Logger.debug(TAG, "onPause,current thread" + Thread.currentThread().getId());

		if (status == 300003) {
			TaskHandler baseTask = MessageSender
					.getTaskHandler(item.fileId);
			if (baseTask != null) {
				baseTask.cancel();
				Logger.debug(TAG, "暂停上传 " + item.fileName);
				MessageSender.removeTaskHandler(item.fileId);
			}

			item.status = 300004;
			DatabaseManager.getRoomCloudFileStore().saveAndNotify(item);
		} else if (status == 300008) {
			TaskHandler baseTask = MessageSender
					.getTaskHandler(item.fileId);
			if (baseTask != null) {
				baseTask.cancel();
				Logger.debug(TAG, "暂停下载 " + item.fileName);
				MessageSender.removeTaskHandler(item.fileId);
			}

			item.status = 300009;
			DatabaseManager.getRoomCloudFileStore().saveAndNotify(item);
		}
	}

	/**
	 * When item.filePath already exists, adds a counter before the extension until the name is
	 * free in StoragePaths.cloudFileDir. For example "a.txt" becomes "a(1).txt", then "a(2).txt".
	 * With no dot, or a dot only at index 0, the counter goes at the end, as in ".rc(1)".
	 */
	final void resolveSameName(FileEntity item) {
		File file = new File(item.filePath);
		if (file.exists()) {
			String fileName = item.fileName;
			String newName;
			int suffix = 0;
			int i = fileName.lastIndexOf(".");
			newName = fileName;
			// append "(n)" before the extension until the name is free
			while (file.exists()) {
				suffix++;
				if (i > 0)
					newName = fileName.substring(0, i) + "(" + suffix + ")" + fileName.substring(i, fileName.length());
				else
					newName = fileName + "(" + suffix + ")";
				file = new File(StoragePaths.cloudFileDir + newName);
			}

			// Name, path and encrypted cache path are rewritten together and saved before the list
			// refreshes and a toast shows both the old and new names.
			item.fileName = newName;
			item.filePath = StoragePaths.cloudFileDir + newName;
			item.encryptFilePath = FileUtils.cacheFilePath(item.filePath);
			DatabaseManager.getRoomCloudFileStore().saveAndNotify(item);
			notifyDataSetChanged();
			String message = String.format(FriendEventHandler.getString2(R.string.cloudfile_action_download_samename), fileName, newName);
			ToastUtils.showLongToast(this.context4, message);
		}
	}

	/**
	 * Updates one row in place instead of refreshing the whole list. Returns early when the
	 * visible range does not overlap pageStart..pageStart+pageCount. Otherwise it scans that page
	 * for a matching fileId and reruns updateProgressView on the list child at the same offset, if
	 * that child's tag is a ViewHolder.
	 */
	public void refreshItem(FileEntity item) {
		int firstVisible = listView.getFirstVisiblePosition();
		int lastVisible = listView.getLastVisiblePosition();

		if (firstVisible > (pageStart + pageCount) || (lastVisible < pageStart)) {
			Logger.debug(TAG, "not include this cloud file bean");
			return;
		}
		int changedItemIndex = -1;
		for (int i = 0; i < pageCount; ++i) {
			FileEntity pageItem = (FileEntity) getItem(pageStart + i);
			if (item.fileId.equals(pageItem.fileId)) {
				changedItemIndex = i;
				View convertView = listView.getChildAt(changedItemIndex);
				if (convertView != null) {
					Object tag = convertView.getTag();
					if (tag != null && tag instanceof ViewHolder) {
						updateProgressView((ViewHolder) convertView.getTag(), item);
					} else {
						Logger.debug(TAG, "tag is null...");
					}
				}
			}
		}
	}

	@Override
	public void bindView(ViewHolder itemHolder, Object item) {
		bindCloudFile(itemHolder, (FileEntity) item);
	}

	public void bindCloudFile(ViewHolder itemHolder, FileEntity item) {
		bindItemViews(itemHolder, item);
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
		if (!selectMode)
			selectedItems.clear();
	}

	/**
	 * 列表只显示自己的文件(非管理员的删除模式)
	 */
	public boolean isCacheValid() {
		return selectMode && !canManage;
	}

	public boolean isSelectMode() {
		return selectMode;
	}

	public void setCanManage(boolean canManage) {
		this.canManage = canManage;
	}

	/**
	 * Items are keyed by rowId, so items that share a rowId count once in getSelectedCount.
	 */
	public void selectAll() {
		for (FileEntity item : (List<FileEntity>) getItems()) {
			selectedItems.put(item.rowId, item);
			item.hidden = true;
		}

		notifyDataSetChanged();
	}

	public void deselectAll() {
		for (FileEntity item : (List<FileEntity>) getItems()) {
			item.hidden = false;
		}
		selectedItems.clear();
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return selectedItems.size();
	}

	public Map getSelectedItems() {
		return selectedItems;
	}
}
