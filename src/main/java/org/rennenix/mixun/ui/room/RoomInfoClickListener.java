/*
 * Dispatches clicks on the room info screen by view id to the activity: name editing for owners,
 * the member, question and notice lists, the exit dialog, clearing history after confirmation, the
 * file list, the rule dialog and picking contacts to invite. Ids not listed are ignored.
 */
package org.rennenix.mixun.ui.room;

import android.content.Intent;
import android.view.View;

import org.rennenix.mixun.R;
import org.rennenix.mixun.ui.contacts.ContactsPickActivity;
import org.rennenix.mixun.util.DialogUtil;

/**
 * 群信息页面的点击事件
 */
class RoomInfoClickListener implements View.OnClickListener {

    final NRoomInfoActivity activity;

    RoomInfoClickListener(NRoomInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.rl_roominfo_name: // 群名称, 群主可修改
                // Non-owners get no response when tapping the name row.
                if (activity.isOwner) {
                    activity.showEditNameDialog();
                }
                break;
            case R.id.rl_member_list: // 群成员
                activity.openMemberList();
                break;
            case R.id.btn_exit: // 退出/解散
                activity.showExitDialog();
                break;
            case R.id.ll_clear_record: // 清空聊天记录
                // Confirmation runs ClearRecordCallback, which clears history through
                // LeaveRoomTask using this listener's activity.
                DialogUtil.showConfirmDialog(activity.context, R.string.roominfo_delete_all_record, new ClearRecordCallback(this));
                break;
            case R.id.ll_file_list: // 群文件列表
                // Owners and managers both pass true here, unlike the name row, which checks only
                // isOwner.
                RoomFileListActivity.start(activity, activity.roomId, activity.isOwner || activity.isManager);
                break;
            case R.id.ll_question_list: // 问题列表
                activity.openQuestionList();
                break;
            case R.id.ll_notice_list: // 公告列表
                activity.openNoticeList();
                break;

            case R.id.tv_invite_member: // 邀请好友
                Intent intent = new Intent();
                intent.putExtra("roomid", activity.roomId);
                intent.setClass(activity.context, ContactsPickActivity.class);
                // Request code 1001 identifies the picker's result when it returns to the
                // activity; the picker receives the room id under the "roomid" extra.
                activity.startActivityForResult(intent, 1001);
                break;
            case R.id.ll_room_rule: // 查看群规
                activity.showRuleDialog();
                break;
        }
    }
}
