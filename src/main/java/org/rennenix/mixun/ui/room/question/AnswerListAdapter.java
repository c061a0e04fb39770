/*
 * Binds answer comments to list rows and keeps the on-screen rows current. bindView stores each
 * Comment on the row's rl_parent and rl_inner views, and bindAnswerViews reads it back from
 * rl_parent to fill name, avatar, time, vote icon, count, text and best-answer marker. The two
 * refresh methods find visible rows by that stored Comment and rebind them in place. It also
 * reports the visible range for background queries and builds the answer action menu and the
 * delete confirmation. The context must be a QuestionListActivity for the manager checks and the
 * menu.
 */
package org.rennenix.mixun.ui.room.question;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.Comment;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.MaskInfo;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.ui.custom.ChatListAdapter;
import org.rennenix.mixun.ui.custom.PopupDialog;
import org.rennenix.mixun.ui.custom.ViewHolder;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.PendingHeads;
import org.rennenix.mixun.util.QueryTask;
import org.rennenix.mixun.util.StringUtils;
import org.rennenix.mixun.util.TimeUtils;
import org.rennenix.mixun.util.UpdateQueue;

public class AnswerListAdapter extends ChatListAdapter {
    protected static final String TAG = AnswerListAdapter.class.getSimpleName();
    Context context;
    private ListView listView;
    private RoomEntity room;
    private String questionId;
    /**
     * One long-press listener and one click listener are created per adapter and attached to every
     * bound row.
     */
    private View.OnLongClickListener longClickListener = new AnswerLongClickListener(this);
    private View.OnClickListener clickListener = new PraiseClickListener(this);

    public AnswerListAdapter(Context context, List list, int layoutId, ListView listView, String questionId, RoomEntity room) {
        super(context, list, layoutId);
        this.context = context;
        this.listView = listView;
        this.questionId = questionId;
        this.room = room;
    }

    /**
     * Rebinds every field of a row from the Comment stored on rl_parent, so bindAnswer must have
     * set that tag first. Names and avatars come from the mask head store when the room type is
     * 300001, and otherwise from the user's profile or contacts.
     */
    private void bindAnswerViews(ViewHolder convertView) {
        Comment answer = (Comment) convertView.findView(R.id.rl_parent).getTag();
        // In a 300001 room the name is the mask name, unless the room is not advance and the
        // viewer is a manager, who sees real names. The avatar in this branch is the mask head
        // either way.
        if (300001 == this.room.roomType) {
            if (this.room.advance) {
                convertView.setText2(R.id.tv_name, DatabaseManager.getHeadStore().getNameByUuid(String.valueOf(answer.maskId)));
            } else if (((QuestionListActivity) this.context).isManager()) {
                String displayName;
                if (answer.peerId.equals(DatabaseManager.getUserId())) {
                    displayName = DatabaseManager.getProfile().getUsername();
                } else {
                    displayName = StringUtils.getDisplayName(DatabaseManager.getContactStore().getByPeerId(answer.peerId));
                    if (TextUtils.isEmpty(displayName)) {
                        displayName = DatabaseManager.getHeadStore().getNameByUuid(String.valueOf(answer.maskId));
                    }
                }
                convertView.setText2(R.id.tv_name, displayName);
            } else {
                convertView.setText2(R.id.tv_name, DatabaseManager.getHeadStore().getNameByUuid(String.valueOf(answer.maskId)));
            }
            MaskInfo mask = DatabaseManager.getHeadStore().findByUuid(String.valueOf(answer.maskId));
            // A missing mask record and an uncached bitmap both lead to the default avatar.
            Bitmap bitmap = mask != null ? BitmapFileCache.getInstance().loadBitmap(mask.maskHead) : null;
            if (bitmap != null) {
                convertView.setImageBitmap2(R.id.iv_icon, bitmap);
            } else {
                convertView.setImageResource2(R.id.iv_icon, R.drawable.default_avatar);
            }
        } else {
            // Outside 300001 rooms, the viewer's own answers use the profile name and head. Other
            // answers use the contact's display name, or the raw peerId when that is empty, plus
            // the contact's cached head.
            String displayName;
            Bitmap bitmap;
            if (answer.peerId.equals(DatabaseManager.getUserId())) {
                displayName = DatabaseManager.getProfile().getUsername();
                bitmap = DatabaseManager.getProfile().getHeadBitmap();
            } else {
                displayName = StringUtils.getDisplayName(DatabaseManager.getContactStore().getByPeerId(answer.peerId));
                if (TextUtils.isEmpty(displayName)) {
                    displayName = answer.peerId;
                }
                Contact contact = DatabaseManager.getContactStore().getByPeerId(answer.peerId);
                if (contact != null) {
                    bitmap = BitmapFileCache.getInstance().loadBitmap(contact.headHash);
                } else {
                    bitmap = null;
                }
            }
            convertView.setText2(R.id.tv_name, displayName);
            if (bitmap != null) {
                convertView.setImageBitmap2(R.id.iv_icon, bitmap);
            } else {
                convertView.setImageResource2(R.id.iv_icon, R.drawable.default_avatar);
            }
        }
        if (answer.best) {
            Logger.d(TAG, "AnswerListAdapter, best answer = " + answer);
            // 0 and 8 are View.VISIBLE and View.GONE, so the best-answer label takes no space on
            // other rows.
            convertView.setVisibility2(R.id.tv_best_answer, 0);
        } else {
            convertView.setVisibility2(R.id.tv_best_answer, 8);
        }
        convertView.setText2(R.id.tv_time, TimeUtils.formatDate(answer.time));
        // The vote icon has three tiers by count: 29 gives vote0, 30 to 59 give vote1, and 60 and
        // up give vote2.
        if (answer.count < 30) {
            convertView.setBackgroundResource2(R.id.iv_praise, R.drawable.vote0);
        } else if (answer.count < 60) {
            convertView.setBackgroundResource2(R.id.iv_praise, R.drawable.vote1);
        } else {
            convertView.setBackgroundResource2(R.id.iv_praise, R.drawable.vote2);
        }
        convertView.setText2(R.id.tv_parise, "( " + answer.count + " )");
        convertView.setText2(R.id.tv_answer, answer.content);
        convertView.setOnClickListener2(R.id.rl_inner, this.clickListener);
        convertView.setOnLongClickListener2(R.id.rl_parent, this.longClickListener);
    }

    /**
     * Shows a fixed confirmation prompt in a new PopupDialog. Confirm runs
     * DeleteAnswerClickListener for this answer and cancel runs DismissDialogClickListener, and
     * both receive the dialog.
     */
    void confirmDeleteAnswer(Comment answer) {
        PopupDialog dialog = new PopupDialog(this.context);
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.popup_textview_view, null);
        dialog.setContentView(contentView);
        ((TextView) contentView.findViewById(R.id.tv_message)).setText("确定要删除该回复吗?");
        dialog.setConfirmButton(R.string.global_action_confirm, new DeleteAnswerClickListener(this, dialog, answer));
        dialog.setCancelButton(R.string.global_action_cancel, new DismissDialogClickListener(this, dialog));
        dialog.show();
    }

    /**
     * Collects the peerIds of visible answers into PendingHeads and flushes them once. It then
     * queues one QueryTask for the visible window, given as offsets back from questionPos.
     * Example: questionPos 20, first visible 3 and 5 visible rows give offsets 20-8=12 and
     * 20-3=17.
     */
    public void reportVisibleAnswers(int questionPos) {
        int firstPos = this.listView.getFirstVisiblePosition();
        int visibleCount = this.listView.getChildCount();
        String roomId = null;
        for (int i = 0; i < visibleCount; i++) {
            Comment answer = (Comment) getItem(firstPos + i);
            if (answer != null) {
                // roomId ends as the extraId of the last non-null visible answer, and stays null
                // if there is none.
                roomId = answer.extraId;
                PendingHeads.addPendingHead(answer.peerId);
            }
        }
        PendingHeads.flushPendingHeads();
        UpdateQueue.getInstance().enqueue(new QueryTask(roomId, this.room.roomType, this.questionId, questionPos - (firstPos + visibleCount), questionPos - firstPos));
    }

    /**
     * Rebinds only the first visible row whose stored Comment has the given uuid, then stops. Rows
     * off screen are not touched.
     */
    public void refreshAnswerById(String answerId) {
        int visibleCount = this.listView.getChildCount();
        for (int i = 0; i < visibleCount; i++) {
            View childView = this.listView.getChildAt(i);
            if (childView != null) {
                Object holderObj = childView.getTag();
                // Child views whose tag is not a ViewHolder are skipped, which also guards the
                // cast below.
                if (holderObj != null && (holderObj instanceof ViewHolder)) {
                    ViewHolder holder = (ViewHolder) childView.getTag();
                    Comment answer = (Comment) holder.findView(R.id.rl_parent).getTag();
                    if (answer != null && answerId.equals(answer.uuid)) {
                        bindAnswerViews(holder);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Builds a bottom sheet that always offers copy. Edit, delete and, for a non-best answer,
     * set-best are added only for managers while the question is not finished.
     * AnswerMenuClickListener handles the chosen item.
     */
    public void showAnswerMenu(Comment answer) {
        QuestionListActivity context = (QuestionListActivity) this.context;
        BottomSheet.Builder builder = new BottomSheet.Builder(context);
        builder.sheet(R.id.action_menu_copy_message, R.string.chat_message_copy);
        // The question for answer.qid must be in the question store here; its finish flag closes
        // editing for all its answers.
        if (context.isManager() && !DatabaseManager.getQuestionStore().getByUuid(answer.qid).finish) {
            builder.sheet(R.id.action_menu_answer_edit, R.string.global_action_edit);
            builder.sheet(R.id.action_menu_answer_delete, R.string.global_action_del);
            if (!answer.best) {
                builder.sheet(R.id.action_menu_answer_best, R.string.room_question_set_best_answer);
            }
        }
        builder.listener(new AnswerMenuClickListener(this, answer, context));
        builder.show();
    }

    @Override
    public void bindView(ViewHolder convertView, Object object) {
        bindAnswer(convertView, (Comment) object);
    }

    /**
     * Stores the answer on both row containers before binding; bindAnswerViews and the refresh
     * methods read it back from rl_parent.
     */
    public void bindAnswer(ViewHolder convertView, Comment answer) {
        convertView.setTag2(R.id.rl_inner, answer);
        convertView.setTag2(R.id.rl_parent, answer);
        bindAnswerViews(convertView);
    }

    /**
     * Unlike refreshAnswerById, this keeps looping and rebinds every visible row written by the
     * given peerId.
     */
    public void refreshAnswersByUser(String peerId) {
        int visibleCount = this.listView.getChildCount();
        for (int i = 0; i < visibleCount; i++) {
            View childView = this.listView.getChildAt(i);
            if (childView != null) {
                Object holderObj = childView.getTag();
                if (holderObj != null && (holderObj instanceof ViewHolder)) {
                    ViewHolder holder = (ViewHolder) childView.getTag();
                    Comment answer = (Comment) holder.findView(R.id.rl_parent).getTag();
                    if (answer != null && peerId.equals(answer.peerId)) {
                        bindAnswerViews(holder);
                    }
                }
            }
        }
    }
}
