/*
 * Maps a choice from a cloud file's item menu dialog to the matching CloudFileAdapter action on
 * the one FileRecord captured at construction; the adapter does the work and this listener only
 * dispatches.
 */
package org.rennenix.mixun.ui.cloud;

import android.content.DialogInterface;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.FileRecord;

class CloudFileMenuListener implements DialogInterface.OnClickListener {
    final CloudFileAdapter adapter;
    final FileRecord item;

    CloudFileMenuListener(CloudFileAdapter adapter, FileRecord item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface arg0, int which) {
        // which is compared against menu item ids rather than list positions, so the dialog must
        // report those ids; a value that matches none falls to default and does nothing.
        switch (which) {
            case R.id.action_menu_cloudfile_forward:// 转发给联系人
                adapter.forwardToFile(item);
                break;
            case R.id.action_menu_cloudfile_redownload:// 重新下载
                adapter.resetTask(item);
                break;
            case R.id.action_menu_cloudfile_forward_room:// 转发给讨论组
                adapter.forwardToRoom(item);
                break;
            case R.id.atcion_menu_cloudfile_rename:// 重命名
                adapter.showRenameDialog(item);
                break;
            case R.id.action_menu_cloudfile_cancelupload:// 取消上传
                adapter.confirmCancel(item);
                break;
            case R.id.action_menu_cloudfile_reupload:// 重新上传
                adapter.reupload(item);
                break;
            case R.id.action_menu_cloudfile_delete:// 删除
                adapter.confirmDelete(item);
                break;

            default:
                break;
        }
    }
}
