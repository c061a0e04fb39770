/*
 * Carries out the action picked from a message's action sheet for the single ChatMessage it was
 * built with. Delete and revoke only show a confirmation dialog, and the dialog's callback reads
 * this listener's adapter and message to start the matching task. Forwarding copies the message's
 * local file record into intent extras for a friend or room forwarding screen. Copy puts text on
 * the clipboard, rename syncs the cloud file name and rewrites the message text, and batch delete
 * puts the adapter into edit mode under an action mode.
 */
package org.rennenix.mixun.ui.session;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.rennenix.mixun.R;
import org.rennenix.mixun.message2.FriendEventHandler;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.ui.cloud.CloudFileForwardActivity;
import org.rennenix.mixun.ui.cloud.CloudFileForwardRoomActivity;
import org.rennenix.mixun.util.DialogUtil;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

/**
 * 功能描述：消息菜单项点击处理器<br>
 */
class MessageMenuClickListener implements DialogInterface.OnClickListener {

    final ChatListAdapter adapter;

    final ChatMessage message;

    MessageMenuClickListener(final ChatListAdapter adapter, final ChatMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    public void onClick(DialogInterface dialog, int position) {
        // The position argument is matched against menu item ids, not list indexes, so whatever
        // shows the action sheet must report ids here.
        switch (position) {
            case R.id.atcion_menu_delete_message:// 删除
                // Nothing is deleted here; DeleteConfirmCallback keeps this listener and starts
                // the task only after the user confirms.
                DialogUtil.showConfirmDialog(adapter.context, R.string.chat_message_delete_tip, new DeleteConfirmCallback(this));
                break;
            case R.id.action_menu_transfer_message:// 发送给好友
                // The file details to forward come from the extra record keyed by the message's
                // extraId, not from the message itself.
                ExtraRecord record = DatabaseManager.getFileExtraStore().findByFileId(message.extraId);
                // Without a local record a toast is shown and no screen opens.
                if (record == null) {
                    ToastUtils.showLongToast(adapter.context, "本地记录不存在！");
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra("filename", record.fileName);
                intent.putExtra("fileid", record.fileId);
                // The size is sent as a String, so the receiving screen must read it with
                // getStringExtra.
                intent.putExtra("filelength", String.valueOf(record.fullSize));
                intent.putExtra("filehash", record.fileHash);
                intent.putExtra("filetype", record.fileType);
                intent.putExtra("encryptkey", record.fileKey);
                intent.putExtra("encyrptnonce", record.fileNonce);
                intent.putExtra("filepath", record.filePath);
                intent.setClass(adapter.context, CloudFileForwardActivity.class);
                adapter.context.startActivity(intent);
                break;
            case R.id.action_menu_transfer_room_message:// 转发到聊天室
                // Same lookup and extras as the friend forward, but sent to the room forwarding
                // screen.
                ExtraRecord roomForwardRecord = DatabaseManager.getFileExtraStore().findByFileId(message.extraId);
                if (roomForwardRecord == null) {
                    ToastUtils.showLongToast(adapter.context, "本地记录不存在！");
                    break;
                }
                Intent roomForwardIntent = new Intent();
                roomForwardIntent.putExtra("filename", roomForwardRecord.fileName);
                roomForwardIntent.putExtra("fileid", roomForwardRecord.fileId);
                roomForwardIntent.putExtra("filelength", String.valueOf(roomForwardRecord.fullSize));
                roomForwardIntent.putExtra("filehash", roomForwardRecord.fileHash);
                roomForwardIntent.putExtra("filetype", roomForwardRecord.fileType);
                roomForwardIntent.putExtra("encryptkey", roomForwardRecord.fileKey);
                roomForwardIntent.putExtra("encyrptnonce", roomForwardRecord.fileNonce);
                roomForwardIntent.putExtra("filepath", roomForwardRecord.filePath);
                roomForwardIntent.setClass(adapter.context, CloudFileForwardRoomActivity.class);
                adapter.context.startActivity(roomForwardIntent);
                break;
            case R.id.action_menu_copy_message:// 复制
                ClipboardManager clipboard = (ClipboardManager) adapter.context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Only msgType 100000 is copied; any other type leaves the clipboard unchanged.
                switch (message.msgType) {
                    case 100000:
                        // 将文本放入系统剪贴板
                        ClipData clipData = ClipData.newPlainText(null, message.msg);
                        clipboard.setPrimaryClip(clipData);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.action_menu_revoke_message:// 撤回消息

                // As with delete, nothing happens until the user confirms; RevokeConfirmCallback
                // then starts the task.
                DialogUtil.showConfirmDialog(adapter.context, R.string.chat_message_revoke_confirm_tip, new RevokeConfirmCallback(this));
                break;
            case R.id.action_menu_file_paste:// 替换文件名
                // Renaming needs both records: the cloud file entry that is renamed and the extra
                // record whose name it takes.
                FileRecord uploadRecord = DatabaseManager.getCloudFileStore().getByFileId(message.extraId);
                ExtraRecord notifyRecord = DatabaseManager.getFileExtraStore().findByFileId(message.extraId);
                // If either record is missing, a toast is shown and nothing is changed.
                if (uploadRecord == null || notifyRecord == null) {
                    ToastUtils.showLongToast(adapter.context, "本地记录不存在！");
                    break;
                }
                // The old name is kept before it is overwritten so the message can show both. For
                // example, old "a.txt" and extra name "b.txt" are passed to the format string in
                // that order.
                String oldName = uploadRecord.fileName;
                String newName = notifyRecord.fileName;

                Logger.debug(ChatListAdapter.TAG, "文件" + uploadRecord.fileName + "替换成");
                uploadRecord.fileName = newName;
                Logger.debug(ChatListAdapter.TAG, "文件" + notifyRecord.fileName);
                // The cloud entry is saved first; then the message text is rewritten and saved
                // through the message store.
                DatabaseManager.getCloudFileStore().saveAndNotify(uploadRecord);
                message.msg = String.format(FriendEventHandler.getString2(R.string.cloudfile_forward_same_file_change_name), oldName, newName);
                DatabaseManager.getMessageStore().saveAndNotify(message);
                // Redraws the list so the rewritten message text shows at once.
                adapter.notifyDataSetChanged();
                break;
            case R.id.action_menu_batch_delete_message:// 批量删除
                // Edit mode is turned on before the action mode exists; MultiSelectCallback's
                // destroy hook turns it off again and clears the checked items.
                adapter.isEditMode = true;
                adapter.notifyDataSetChanged();
                // The cast requires the adapter's context to be a SessionChatActivity; the
                // returned mode is stored so its title can be set and so the destroy hook can
                // clear it.
                adapter.actionMode = ((SessionChatActivity) adapter.context).startSupportActionMode(adapter.actionModeCallback);
                adapter.actionMode.setTitle("批量删除");
                break;
            default:
                break;
        }

    }
}
