/*
 * Handles the choice made in a message's long-press menu for the one message it was built with.
 * Copy puts text on the clipboard. Revoke and delete ask for confirmation, then hand off to
 * RevokeConfirmCallback and DeleteConfirmCallback. Batch delete puts the adapter into multi-select
 * mode under an action mode. File paste renames a cloud file and turns the message into a text
 * message.
 */
package org.rennenix.mixun.ui.room;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.FeedEntity;
import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.message2.FriendEventHandler;
import org.rennenix.mixun.util.DialogUtil;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

class MessageMenuDialogListener implements DialogInterface.OnClickListener {
    final ChatListAdapter owner;
    final MessageEntity message;

    MessageMenuDialogListener(ChatListAdapter owner, MessageEntity message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is compared with menu item ids, not list positions, so the dialog
        // must report the chosen item's id or no branch runs.
        switch (which) {
            case R.id.action_menu_copy_message:
                ClipboardManager clipboard = (ClipboardManager) owner.context
                        .getSystemService(Context.CLIPBOARD_SERVICE);

                // Text is copied as-is, while file, voice and image messages copy label, row id
                // and type joined by pipes; for example, an image with rowId 42 gives
                // "你复制了一张图片|42|100004". Types not listed copy nothing.
                switch (message.msgType) {
                    case 100000: // 文本
                        ClipData clip = ClipData.newPlainText(null, message.msg);
                        clipboard.setPrimaryClip(clip);
                        break;
                    case 100001: // 文件
                        clip = ClipData.newPlainText(null, "你复制了一个文件|" + message.rowId
                                + "|100001");
                        clipboard.setPrimaryClip(clip);
                        break;
                    case 100002: // 语音
                        clip = ClipData.newPlainText(null, "你复制了一个语音|" + message.rowId
                                + "|100002");
                        clipboard.setPrimaryClip(clip);
                        break;
                    case 100004: // 图片
                        clip = ClipData.newPlainText(null, "你复制了一张图片|" + message.rowId
                                + "|100004");
                        clipboard.setPrimaryClip(clip);
                        break;
                    // Copies the content of the question-store record found by the uuid in extra;
                    // if no record exists, the clipboard is left unchanged.
                    case 100005:
                        PollEntity pollRecord = DatabaseManager.getQuestionStore()
                                .getByUuid(message.extra);
                        if (pollRecord != null) {
                            clip = ClipData.newPlainText(null, pollRecord.content);
                            clipboard.setPrimaryClip(clip);
                        }
                        break;
                    // Copies the content of the notice found by the uuid in extra, and likewise
                    // skips an absent record.
                    case 100006:
                        FeedEntity feedEntity = DatabaseManager.getNoticeStore().getByUuid(message.extra);
                        if (feedEntity != null) {
                            clip = ClipData.newPlainText(null, feedEntity.content);
                            clipboard.setPrimaryClip(clip);
                        }
                        break;
                }
                break;
            case R.id.action_menu_revoke_message:
                DialogUtil.showConfirmDialog(owner.context, R.string.chat_message_revoke_confirm_tip,
                        new RevokeConfirmCallback(this));
                break;
            case R.id.action_menu_batch_delete_message:
                // selectMode and the redraw come before starting the action mode; the returned
                // mode is kept on the adapter, and MultiSelectActionModeCallback clears it when
                // the mode ends.
                owner.selectMode = true;
                owner.notifyDataSetChanged();
                owner.actionMode = ((RoomChatActivity) owner.context)
                        .startSupportActionMode(owner.actionModeCallback);
                owner.actionMode.setTitle("批量删除");
                break;
            case R.id.atcion_menu_delete_message:
                DialogUtil.showConfirmDialog(owner.context, R.string.chat_message_delete_tip,
                        new DeleteConfirmCallback(this));
                break;
            case R.id.action_menu_file_paste:
                // The room cloud file and its local file record are both looked up by the file id
                // in extra; if either is null, a toast is shown and nothing changes.
                FileEntity fileEntity = DatabaseManager.getRoomCloudFileStore().getFile(message.extra);
                ExtraRecord fileRecord = DatabaseManager.getFileExtraStore().findByFileId(message.extra);
                if (fileEntity == null || fileRecord == null) {
                    ToastUtils.showLongToast(owner.context, "本地记录不存在！");
                    return;
                }
                String oldName = fileEntity.fileName;
                String newName = fileRecord.fileName;
                Logger.d(ChatListAdapter.TAG, "文件" + fileEntity.fileName + "替换成");
                // The cloud file takes the local record's name; for example, cloud name a.txt and
                // local name a(1).txt leave the cloud file named a(1).txt.
                fileEntity.fileName = newName;
                Logger.d(ChatListAdapter.TAG, "文件" + fileRecord.fileName);
                DatabaseManager.getRoomCloudFileStore().saveAndNotify(fileEntity);

                // The format string gets the old and new names as its two arguments; the result
                // replaces the message text before the message is saved as type 100000.
                String format = FriendEventHandler.getString2(R.string.cloudfile_forward_same_file_change_name);
                String msg = String.format(format, oldName, newName);
                message.msg = msg;
                // 转为文本消息
                message.msgType = 100000;
                DatabaseManager.getRoomMessageStore().saveAndNotify(message);
                owner.notifyDataSetChanged();
                break;
        }
    }
}
