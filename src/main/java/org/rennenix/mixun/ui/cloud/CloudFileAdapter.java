/*
 * List adapter for the cloud file screen that turns each FileRecord into a row. A row shows the
 * owner's name and avatar, a type icon, the file name, size and time, a progress bar, and an
 * action button whose label and click handler follow the record's status code. Binding also checks
 * the status against the file on disk and writes any change back through the cloud file store.
 * Long-pressing a row opens a bottom sheet of actions that depend on the status. The methods
 * behind those actions are package-private so the listener and callback classes in this package
 * can call them. Batch mode swaps the long-press for a tap listener and disables the action
 * button, and refreshItem redraws only the button of one visible row.
 */
package org.rennenix.mixun.ui.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.view.ActionMode;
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
import java.util.regex.Pattern;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.StoragePaths;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message2.FriendEventHandler;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.custom.ChatListAdapter;
import org.rennenix.mixun.ui.custom.ViewHolder;
import org.rennenix.mixun.ui.room.RoomFileListActivity;
import org.rennenix.mixun.util.DialogUtil;
import org.rennenix.mixun.util.FileUtils;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.StringUtils;
import org.rennenix.mixun.util.TimeUtils;
import org.rennenix.mixun.util.ToastUtils;

public class CloudFileAdapter extends ChatListAdapter {

	/**
	 * Log tag, also used by the click listener classes.
	 */
	public static final String TAG = CloudFileAdapter.class.getSimpleName();
	
	/**
	 * Adapter position of the first row that refreshItem scans, and how many rows it scans; set
	 * from outside, this class only reads them.
	 */
	public int startIndex;
	public int visibleCount;
	/**
	 * Package-visible so listeners such as OwnerClickListener can start activities from it.
	 */
	Context context2;
	protected ActionMode actionMode;
	/**
	 * Records chosen in batch mode, keyed by Long; setBatchMode(false) empties it.
	 */
	Map<Long, FileRecord> selectedItems = new HashMap<Long, FileRecord>(); 
	boolean selectionEnabled = false;
	/**
	 * When true, rows keep a tap listener instead of the long-press sheet, and the action button
	 * is disabled.
	 */
	private boolean batchMode = false;
	private ActionMode.Callback actionModeCallback = new ActionModeCallback(this);
	private ListView listView;
    

	/**
	 * The context must be a CloudFileActivity, since updateActionButton and setBatchMode cast to
	 * it. The ListView is kept for refreshItem.
	 */
	public CloudFileAdapter(Context context, List items, int res,
			ListView listView) {
		super(context, items, res);
		this.context2 = context;
		this.listView = listView;
	}

	/**
	 * Sizes are truncated, not rounded: 1500 gives 1500 / 1024 = "1KB", and 1536000 gives 1536000
	 * / 1048576 = 1, then remainder 487424 * 10 / 1048576 = 4, so "1.4MB".
	 */
	private String formatFileSize(long b) {
		long kb = 1024;
		long mb = kb * 1024;
		if (b < kb) {
			return b + "B";
		} else if (b < mb) {
			return (b / kb) + "KB";
		} else {
			return (b / mb) + "." + (b % mb * 10 / mb) + "MB";
		}
	}

	/**
	 * True when every character is an ASCII digit; matches() needs the whole string to fit, so
	 * "12a" is false. bindItemContent uses it to tell contact owners from room owners.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * getPackageArchiveInfo parses the archive, and pointing sourceDir and publicSourceDir at the
	 * path lets loadIcon read the archive's own resources. It returns null for an empty path or an
	 * archive that cannot be parsed, and the caller then falls back to the generic APK icon.
	 */
	private Drawable loadApkIcon(String apkPath) {
		if (apkPath == null || TextUtils.isEmpty(apkPath)) {
			return null;
		}

		PackageManager pm = context2.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			if (Build.VERSION.SDK_INT >= 8) {
				appInfo.sourceDir = apkPath;
				appInfo.publicSourceDir = apkPath;
			}
			return appInfo.loadIcon(pm);
		}
		return null;
	}
	
	
	/**
	 * Builds the long-press menu from the status. Any code of 300007 or more gets forward,
	 * forward-to-room, rename, delete and redownload. Exactly 300005 gets the same without
	 * redownload. 300002, 300003, 300004 and 300006 get cancel and reupload. Other codes add no
	 * items. Item taps go to a CloudFileMenuListener holding this record.
	 */
	void showActionSheet(FileRecord bean){
		final FileRecord fileBean = bean;
	    BottomSheet.Builder builder = new BottomSheet.Builder((Activity) context2);
	    int status = bean.status;
	    RoomFileListActivity.logFileStatus(status);
		if(status >= 300007){
			builder.sheet(R.id.action_menu_cloudfile_forward, R.string.cloudfile_action_forward);
			builder.sheet(R.id.action_menu_cloudfile_forward_room, R.string.cloudfile_action_forward_room);
	    	builder.sheet(R.id.atcion_menu_cloudfile_rename, R.string.cloudfile_action_rename);
	    	builder.sheet(R.id.action_menu_cloudfile_delete, R.string.cloudfile_action_delete);
	    	builder.sheet(R.id.action_menu_cloudfile_redownload, R.string.cloudfile_action_redownload);
		}else if(status == 300005){
			builder.sheet(R.id.action_menu_cloudfile_forward, R.string.cloudfile_action_forward);
			builder.sheet(R.id.action_menu_cloudfile_forward_room, R.string.cloudfile_action_forward_room);
	    	builder.sheet(R.id.atcion_menu_cloudfile_rename, R.string.cloudfile_action_rename);
	    	builder.sheet(R.id.action_menu_cloudfile_delete, R.string.cloudfile_action_delete);
		}else if(status == 300002
				|| status == 300006
				|| status == 300004
				|| status == 300003
				|| status == 300050){
			builder.sheet(R.id.action_menu_cloudfile_cancelupload, R.string.cloudfile_action_cancel);
	    	builder.sheet(R.id.action_menu_cloudfile_reupload, R.string.cloudfile_action_reupload);
		}
		builder.listener(new CloudFileMenuListener(this,fileBean));
	    builder.show();
	}
	

	/**
	 * Static row content is bound first, then the status-driven progress bar and action button.
	 */
	private void bindItem(ViewHolder vh, FileRecord bean) {

		bindItemContent(vh, bean);
		// 修改右侧按钮的文字和点击事件
		updateActionButton(vh, bean);

	}

	/**
	 * Maps a suffix, dot included, to a drawable by exact, case-sensitive comparison, so ".JPG"
	 * and a null suffix both get ic_file_unknow.
	 */
	private int getFileIcon(String fileSuffix) {
		// 匹配图片
		int filePic = R.drawable.ic_file_unknow;
		if (fileSuffix != null) {
			if (fileSuffix.equals(".avi")) {
				filePic = R.drawable.file_type_avi;
			} else if (fileSuffix.equals(".bat")) {
				filePic = R.drawable.file_type_bat;
			} else if (fileSuffix.equals(".bmp")) {
				filePic = R.drawable.file_type_bmp;
			} else if (fileSuffix.equals(".doc") || fileSuffix.equals(".docx")) {
				filePic = R.drawable.file_type_doc;
			} else if (fileSuffix.equals(".gif")) {
				filePic = R.drawable.file_type_gif;
			} else if (fileSuffix.equals(".html") || fileSuffix.equals(".htm")) {
				filePic = R.drawable.ic_file_html;
			} else if (fileSuffix.equals(".inf")) {
				filePic = R.drawable.file_type_inf;
			} else if (fileSuffix.equals(".ini")) {
				filePic = R.drawable.file_type_ini;
			} else if (fileSuffix.equals(".java")) {
				filePic = R.drawable.file_type_java;
			} else if (fileSuffix.equals(".jpg") || fileSuffix.equals(".jpeg")) {
				filePic = R.drawable.file_type_jpg;
			} else if (fileSuffix.equals(".mov")) {
				filePic = R.drawable.file_type_mov;
			} else if (fileSuffix.equals(".mp3")) {
				filePic = R.drawable.file_type_mp3;
			} else if (fileSuffix.equals(".mp4")) {
				filePic = R.drawable.file_type_mp4;
			} else if (fileSuffix.equals(".mpeg")) {
				filePic = R.drawable.file_type_mpeg;
			} else if (fileSuffix.equals(".pdf")) {
				filePic = R.drawable.file_type_pdf;
			} else if (fileSuffix.equals(".png")) {
				filePic = R.drawable.ic_file_photo;
			} else if (fileSuffix.equals(".ppt") || fileSuffix.equals(".pptx")) {
				filePic = R.drawable.file_type_ppt;
			} else if (fileSuffix.equals(".psd")) {
				filePic = R.drawable.file_type_psd;
			} else if (fileSuffix.equals(".rar")) {
				filePic = R.drawable.file_type_rar;
			} else if (fileSuffix.equals(".txt")) {
				filePic = R.drawable.file_type_txt;
			} else if (fileSuffix.equals(".wav")) {
				filePic = R.drawable.file_type_wav;
			} else if (fileSuffix.equals(".wma")) {
				filePic = R.drawable.file_type_wma;
			} else if (fileSuffix.equals(".xls") || fileSuffix.equals(".xlsx")) {
				filePic = R.drawable.file_type_xls;
			} else if (fileSuffix.equals(".xml")) {
				filePic = R.drawable.ic_file_xml;
			} else if (fileSuffix.equals(".zip")) {
				filePic = R.drawable.file_type_zip;
			} else {
				filePic = R.drawable.ic_file_unknow;
			}
		}
		return filePic;
	}
	
	
	/**
	 * Starts CloudFileForwardActivity with the record's name, id, hash, key, nonce, type and path
	 * as extras; the size is sent as a decimal string under "filelength". forwardToRoom sends the
	 * same extras to CloudFileForwardRoomActivity.
	 */
	void forwardToFile(final FileRecord bean) {
		Intent intent = new Intent();
		intent.putExtra("filename", bean.fileName);
		intent.putExtra("fileid", bean.fileId);
		intent.putExtra("filelength", String.valueOf(bean.fileSize));
		intent.putExtra("filehash", bean.fileHash);
		intent.putExtra("encryptkey", bean.fileKey);
		intent.putExtra("encyrptnonce", bean.fileNonce);
		intent.putExtra("filetype", bean.fileType);
		intent.putExtra("filepath", bean.filePath);
		intent.setClass(context2, CloudFileForwardActivity.class);
		context2.startActivity(intent);
	}

	

	/**
	 * Both row listeners are installed first, then one is removed by mode. Batch mode keeps the
	 * tap listener and drops the long-press; normal mode keeps the long-press (action sheet) and
	 * drops the tap.
	 */
	private void bindItemContent(ViewHolder vh, FileRecord bean) {
		vh.setOnLongClickListener2(R.id.ll_cloud_parent, new FileLongClickListener(this,bean));
		vh.setOnClickListener2(R.id.ll_cloud_parent, new SelectItemClickListener(this,bean,vh));
		if (batchMode) {
			// In batch mode the cancelled flag picks the checked or the normal background.
			if (bean.cancelled) {
				vh.setBackgroundResource2(R.id.ll_cloud_parent, R.drawable.cloudfile_list_item_checked);
			}else {
				vh.setBackgroundResource2(R.id.ll_cloud_parent, R.drawable.cloudfile_list_item_normal);
			}
			vh.setOnLongClickListener2(R.id.ll_cloud_parent, null);
		} else {
			vh.setBackgroundResource2(R.id.ll_cloud_parent, R.drawable.selector_cloudfile_list_item);
			vh.setOnClickListener2(R.id.ll_cloud_parent, null);
		}
		String owner = bean.peerId;
		// With no owner id the row gets the unknown-owner text, the default avatar and no avatar
		// click handler.
		if (TextUtils.isEmpty(owner)) {
			vh.setText2(R.id.tv_file_owner, getString(R.string.cloudfile_file_from_unknown));
			vh.setOnClickListener2(R.id.iv_icon, null);
			vh.setImageResource2(R.id.iv_icon, R.drawable.default_avatar);
		} else {
			String from = null;
			Bitmap icon = null;
			// An id that is not all digits is looked up as a room, showing its name or a fixed
			// unknown-room text. An all-digit id is looked up as a contact, whose avatar comes
			// from the bitmap cache by headHash, with the default avatar as fallback.
			if (!isNumeric(owner)) {
				RoomEntity room = DatabaseManager.getRoomStore().getRoom(owner);
				from = room == null ? "来自未知群" : "来自群:" + room.roomName;
				vh.setImageResource2(R.id.iv_icon, R.drawable.default_avatar);
			} else { // 来自好友
				Contact contact = DatabaseManager.getContactStore().getByPeerId(owner);
				if (contact != null) {
					icon = BitmapFileCache.getInstance()
							.loadBitmap(contact.headHash);
				}
				if (icon != null) {
					vh.setImageBitmap2(R.id.iv_icon, icon);
				} else {
					vh.setImageResource2(R.id.iv_icon, R.drawable.default_avatar);
				}
				from = StringUtils.getDisplayName(contact);
			}
			vh.setText2(R.id.tv_file_owner, from);
			// Tapping the avatar opens the owner's details only outside batch mode.
			if(batchMode){
				vh.setOnClickListener2(R.id.iv_icon, null);
			}else{
				vh.setOnClickListener2(R.id.iv_icon, ownerClickListener);
			}
			
			// OwnerClickListener reads the owner id back from this tag.
			vh.setTag2(R.id.iv_icon, owner);
		}
		String fileSuffix = null;
		// The suffix runs from the last dot, so "backup.tar.gz" gives ".gz"; a name without a dot
		// leaves it null.
		int dot = bean.fileName.lastIndexOf(".");
		if (dot != -1) {
			fileSuffix = bean.fileName.substring(dot, bean.fileName.length());
		}

		// .apk files show the icon stored inside the archive when it can be read.
		if (".apk".equals(fileSuffix)) {
			Drawable iconDraw = loadApkIcon(bean.filePath);
			if (iconDraw != null) {
				vh.setBackground(R.id.iv_type,iconDraw);
			} else {
				vh.setBackgroundResource2(R.id.iv_type, R.drawable.ic_file_apk);
			}
		} else {
			vh.setBackgroundResource2(R.id.iv_type, getFileIcon(fileSuffix));
		}
		vh.setText2(R.id.tv_file_name, bean.fileName);
		
		vh.setText2(R.id.tv_file_size, formatFileSize(bean.fileSize));
		
		vh.setText2(R.id.tv_file_time, TimeUtils.formatTimestamp(bean.comeTime));

		// DownloadTask and SaveTask read the record back from this tag, because their listeners
		// are shared by all rows.
		vh.setTag2(R.id.tv_action, bean);
	}
	
	private final View.OnClickListener ownerClickListener = new OwnerClickListener(this);

	final void forwardToRoom(FileRecord bean) {
		Intent intent = new Intent();
		intent.putExtra("filename", bean.fileName);
		intent.putExtra("fileid", bean.fileId);
		intent.putExtra("filelength", String.valueOf(bean.fileSize));
		intent.putExtra("filehash", bean.fileHash);
		intent.putExtra("encryptkey", bean.fileKey);
		intent.putExtra("encyrptnonce", bean.fileNonce);
		intent.putExtra("filetype", bean.fileType);
		intent.putExtra("filepath", bean.filePath);
		intent.setClass(context2, CloudFileForwardRoomActivity.class);
		context2.startActivity(intent);
		
	}

	/**
	 * Checks the record against the file on disk, then sets the progress bar and the action button
	 * from the status code. refreshItem also uses it for single-row updates. Each call first casts
	 * the context to CloudFileActivity and calls refreshView.
	 */
	private void updateActionButton(final ViewHolder vh, final FileRecord bean) {
		CloudFileActivity p = (CloudFileActivity) context2;
		p.refreshView();
		// Progress is hidden for these five codes. The check uses the status as it is before the
		// disk check below.
		if (bean.status == 300005
				|| bean.status == 300011
				|| bean.status == 300007
				|| bean.status == 300050
				|| bean.status == 300015) {
			vh.setVisibility2(R.id.pb_progress,View.GONE);
		} else {
			vh.setVisibility2(R.id.pb_progress,View.VISIBLE);
		}
		// 300007 with a file already at filePath of exactly fileSize bytes is promoted to 300011
		// and saved; a size mismatch leaves it unchanged.
		if (bean.status == 300007) {
			File f = new File(bean.filePath);
			if (f.exists() && f.length() == bean.fileSize) {
				bean.status = 300011;
				
				DatabaseManager.getCloudFileStore().saveAndNotify(bean);
			}
		} else if (bean.status == 300011
				|| bean.status == 300005) {
			// 300011 or 300005 whose file no longer exists drops back to 300007, saved through the
			// store and through the record itself.
			File f = new File(bean.filePath);
			if (!f.exists()) {
				
				bean.status = 300007;
				DatabaseManager.getCloudFileStore().saveAndNotify(bean);
				bean.save();
			}
		}

		// Integer percentage: 512 of 2048 bytes gives 51200 / 2048 = 25. The catch leaves 0 when
		// the division fails, as with a zero fileSize.
		int value = 0;
		try {
			value = (int) (bean.completeSize * 100 / bean.fileSize);
		} catch (ArithmeticException e) {
			value = 0;
		}
		Logger.log(TAG, "percentage = " + value);
		if (batchMode) {
			vh.setEnabled2(R.id.tv_action, false);
		}else{
			vh.setEnabled2(R.id.tv_action, true);
		}
		// 300002 shows the encrypt label with no handler. 300003 and 300008 pause. 300004, 300006,
		// 300009 and 300012 continue. 300005 and 300011 open. 300007 downloads through the
		// continue handler. Codes not listed keep the button's earlier label and handler.
		switch (bean.status) {
		case 300002:
			vh.setProgress2(R.id.pb_progress,value);
			vh.setText2(R.id.tv_action,getString(R.string.cloudfile_action_encrypt));
			vh.setOnClickListener2(R.id.tv_action, null);
			break;
		case 300003:
		case 300008:
			vh.setProgress2(R.id.pb_progress,value);
			vh.setText2(R.id.tv_action,getString(R.string.cloudfile_action_pause));
			vh.setOnClickListener2(R.id.tv_action, pauseListener);
			break;
		case 300004:
		case 300006:
		case 300009:
		case 300012:
			vh.setProgress2(R.id.pb_progress,value);
			vh.setText2(R.id.tv_action,getString(R.string.cloudfile_action_continue));
			vh.setOnClickListener2(R.id.tv_action, resumeListener);
			break;
		case 300005:
		case 300011:
			vh.setText2(R.id.tv_action, getString(R.string.cloudfile_action_open));
			vh.setOnClickListener2(R.id.tv_action, openListener);
			break;
		case 300007:
			vh.setText2(R.id.tv_action, getString(R.string.cloudfile_action_download));
			vh.setOnClickListener2(R.id.tv_action, resumeListener);
			break;
		case 300014:
			vh.setText2(R.id.tv_action, getString(R.string.cloudfile_action_decrypt_failed));
			vh.setOnClickListener2(R.id.tv_action, null);
			break;
		// Both save codes share a label: 300015 runs DownloadTask through localSaveListener, and
		// 300050 runs SaveTask through saveListener.
		case 300015:
			vh.setText2(R.id.tv_action, getString(R.string.cloudfile_action_save));
			vh.setOnClickListener2(R.id.tv_action, localSaveListener);
			break;
		case 300050:
			vh.setText2(R.id.tv_action,getString(R.string.cloudfile_action_save));
			vh.setOnClickListener2(R.id.tv_action, saveListener);
		default:
			break;
		}

	}

	/**
	 * One instance of each listener serves every row, and each is built with only the adapter.
	 */
	private final View.OnClickListener resumeListener = new StatusActionClickListener(this);
	
	private final View.OnClickListener pauseListener = new PauseClickListener(this);
	
	private final View.OnClickListener localSaveListener = new DownloadClickListener(this);
	
	private final View.OnClickListener saveListener = new SaveClickListener(this);
	
	private final View.OnClickListener openListener = new FileOpenClickListener(this);
	
	/**
	 * Prefills the input with the name cut to 64 characters and selects everything before the last
	 * dot, so typing replaces the base name and keeps the extension: "report.final.pdf" selects
	 * "report.final". A name without a dot is selected whole.
	 */
	final void showRenameDialog(FileRecord bean) {
		final FileRecord fileBean = bean;
		String filename = fileBean.fileName;
		if (filename.length() > 64) {
			filename = filename.substring(0, 64);
		}

		int DotPos = filename.lastIndexOf(".");
		if (DotPos == -1) { // 没有找到点的文件
			DotPos = filename.length();
		}

		EditText et = DialogUtil.showInputDialog(context2,"",new RenameDialogCallback(this,bean));
		et.setText(filename);
		
		et.setSelection(0, DotPos);

	}
	/**
	 * Moves the file to the record's current fileName in the same folder, so the caller must set
	 * fileName first: /dir/a.txt with fileName b.txt becomes /dir/b.txt. If an existing file fails
	 * to rename, the method returns without saving. A missing file still gets its path updated and
	 * saved.
	 */
	final void renameFile(FileRecord bean) {
		File f = new File(bean.filePath);
		String newPath = f.getParent() + "/" + bean.fileName;
		if (f.exists() && !f.renameTo(new File(newPath))) {
			return;
		}
		bean.filePath = newPath;
		
		DatabaseManager.getCloudFileStore().saveAndNotify(bean);
	}
	
	/**
	 * Shows the file name in a confirm dialog; ItemActionCallback receives the record.
	 */
	final void confirmCancel(FileRecord bean){
		String message = String.format(getString(R.string.cloudfile_cacel_message),bean.fileName);
		DialogUtil.showConfirmDialog(context2, message, new ItemActionCallback(this, bean));

	}

	/**
	 * Same confirm pattern as confirmCancel, but with the delete message and ContextItemCallback.
	 */
	final void confirmDelete(FileRecord bean) {
		String message = String.format(getString(R.string.cloudfile_delete_message),bean.fileName);
		DialogUtil.showConfirmDialog(context2, message, new ContextItemCallback(this, bean));
	}
	

	/**
	 * Re-sends through MessageSender only when the source file still exists, otherwise shows a
	 * toast; a null record does nothing.
	 */
	final void reupload(FileRecord bean){
		if (bean != null) {
			String path = bean.filePath;
			File f = new File(path);
			if (!f.exists())
				ToastUtils.showToast(context2, "源文件不存在, 无法重新上传!");
			else {
				MessageSender.retryAttachment(bean);
			}
		}
	}
	
	/**
	 * Cancels and unregisters any running task for the fileId before deleting the plain and
	 * encrypted copies. It then resets the status to 300007 and completeSize to 0, saves, and
	 * finally cancels the attachment upload.
	 */
	final void resetTask(FileRecord bean) {
		if (bean != null) {
			TaskHandler handler = MessageSender
					.getTaskHandler(bean.fileId);
			if (handler != null) {
				handler.cancel();
				MessageSender.removeTaskHandler(bean.fileId);
			}

			File f = new File(bean.filePath);
			if (f.exists()) {
				f.delete();
			}
			File encryptedFile = new File(bean.encryptFilePath);
			if (encryptedFile.exists()) {
				encryptedFile.delete();
			}

			bean.status = 300007;
			bean.completeSize = 0;
			DatabaseManager.getCloudFileStore().saveAndNotify(bean);
			MessageSender.cancelAttachmentUpload(bean);
		}
	}

	
    /**
     * 300003 becomes 300004 and 300008 becomes 300009, each after cancelling and unregistering the
     * task for its fileId. The status is saved even when no task is registered; other codes are
     * left unchanged.
     */
    final void onPauseTask(FileRecord bean){
		int status = bean.status;
		Logger.d(TAG, "onPause,current thread" + Thread.currentThread().getId());
		if (status == 300003) {
			TaskHandler handler = MessageSender
					.getTaskHandler(bean.fileId);
			if (handler != null) {
				handler.cancel();
				Logger.d(TAG, "暂停上传 " + bean.fileName);
				MessageSender.removeTaskHandler(bean.fileId);
			}
			bean.status = 300004;
			DatabaseManager.getCloudFileStore().saveAndNotify(bean);
		} else if (status == 300008) {
			TaskHandler handler = MessageSender
					.getTaskHandler(bean.fileId);
			if (handler != null) {
				handler.cancel();
				Logger.d(TAG, "暂停下载 " + bean.fileName);
				MessageSender.removeTaskHandler(bean.fileId);
			}
			bean.status = 300009;
			DatabaseManager.getCloudFileStore().saveAndNotify(bean);
		}
	}
	

	/**
	 * Runs only when a file already exists at filePath. It finds a free name in cloudFileDir by
	 * adding a counter before the extension: "a.txt" tries "a(1).txt", then "a(2).txt". DotPos > 0
	 * keeps a leading dot from counting, so ".cfg" becomes ".cfg(1)". Then it saves the record,
	 * redraws the list and shows a toast with the old and new names.
	 */
	final void saveWithNewName(FileRecord bean) {
		File f = new File(bean.filePath);
		if (f.exists()) {
			String fileName = bean.fileName;
			String newName = "";
			newName = fileName;
			int DotPos = fileName.lastIndexOf(".");
			int count = 0;
			while (f.exists()) {
				count++;
				if (DotPos > 0) {
					newName = fileName.substring(0, DotPos) + "(" + count + ")"
							+ fileName.substring(DotPos, fileName.length());
				} else {
					newName = fileName + "(" + count + ")";
				}
				// Plain concatenation, so cloudFileDir must end with a separator.
				f = new File(StoragePaths.cloudFileDir + newName);
			}
			bean.fileName = newName;
			bean.filePath = StoragePaths.cloudFileDir + newName;
			bean.encryptFilePath = FileUtils.cacheFilePath(bean.filePath);
			DatabaseManager.getCloudFileStore().saveAndNotify(bean);
			notifyDataSetChanged();
			String toast = String.format(
			 FriendEventHandler.getString2(R.string.cloudfile_action_download_samename), fileName, newName);
			
			ToastUtils.showLongToast(context2, toast);
		}
	}
	
	
	/**
	 * Updates only the action area of the row showing fileBean, without rebinding the list. It
	 * returns early when the visible positions lie outside startIndex to startIndex +
	 * visibleCount, and otherwise compares fileIds over those rows. getChildAt(i) counts from the
	 * first visible row, so startIndex must match that position. The passed record is bound, not
	 * the list's copy.
	 */
	public void refreshItem(FileRecord fileBean) {
		int firstIndex = listView.getFirstVisiblePosition();
		int lastIndex = listView.getLastVisiblePosition();
		if(firstIndex > startIndex + visibleCount || lastIndex < startIndex){
			Logger.d(TAG, "not include this cloud file bean");
		}else{
			for (int i = 0; i < visibleCount; i++) {
				//ListView列表的startIndex
				FileRecord bean = (FileRecord) getItem(startIndex + i);
				if (fileBean.fileId.equals(bean.fileId)) {
					//ListView列表的第i个Item
					View itemView = listView.getChildAt(i);
					if(itemView != null){
						Object tag = itemView.getTag();
						if(tag != null && tag instanceof ViewHolder){
							updateActionButton(
									(ViewHolder) itemView
											.getTag(),
									fileBean);
						}else{
							Logger.d(TAG, "tag is null...");
						}
					}
				}
			}
		}
	}
	
	@Override
	public void bindView(ViewHolder holder, Object data) {
		bindCloudFile(holder, (FileRecord) data);
	}

	public void bindCloudFile(ViewHolder holder, FileRecord data) {
		bindItem(holder,data);
	}

	/**
	 * Turning batch mode on starts the support action mode with the batch delete title; turning it
	 * off empties the selection. Rows pick up the flag when they are next bound.
	 */
	public void setBatchMode(boolean batchMode) {
		this.batchMode = batchMode;
		if (batchMode) {
			actionMode = ((CloudFileActivity) context2)
					.startSupportActionMode(actionModeCallback);
			actionMode.setTitle(R.string.cloudfile_batch_delete_title);
		} else {
			selectedItems.clear();
		}

	}
	
}
