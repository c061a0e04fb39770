/*
 * Shows a room's question tags as rows with a name and a delete button. Each row's RoomAlias is
 * stored on its tv_delete view, which TagDeleteClickListener reads in order to call confirmDelete.
 * That dialog's confirm button starts DeleteTagTask, which uses the adapter's tags, context and
 * roomId fields.
 */
package org.rennenix.mixun.ui.room.question;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.RoomAlias;
import org.rennenix.mixun.ui.custom.ChatListAdapter;
import org.rennenix.mixun.ui.custom.PopupDialog;
import org.rennenix.mixun.ui.custom.ViewHolder;

public class TagListAdapter extends ChatListAdapter {
    protected static final String TAG = TagListAdapter.class.getSimpleName();
    /**
     * One dialog is reused for every delete prompt; confirmDelete replaces its content and buttons
     * each time.
     */
    PopupDialog dialog;
    List tags;
    Context context;
    String roomId;
    private View.OnClickListener deleteClickListener = new TagDeleteClickListener(this);

    /**
     * This constructor alone leaves dialog, tags, context and roomId null, so confirmDelete and
     * DeleteTagTask need the four-argument one.
     */
    public TagListAdapter(Context context, List list, int layoutId) {
        super(context, list, layoutId);
    }

    public TagListAdapter(Context context, List list, int layoutId, String roomId) {
        this(context, list, layoutId);
        this.roomId = roomId;
        this.context = context;
        this.dialog = new PopupDialog(this.context);
        // tags refers to the same list object given to the superclass constructor, not a copy.
        this.tags = list;
    }

    void confirmDelete(RoomAlias tag) {
        View view = inflater.inflate(R.layout.popup_textview_view, null);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.tv_message)).setText(R.string.room_question_tag_confirm_delete);
        dialog.setConfirmButton(R.string.global_action_confirm, new ConfirmDeleteClickListener(this, tag));
        dialog.setCancelButton(R.string.global_action_cancel, new CancelDeleteClickListener(this));
        dialog.show();
    }

    private void bindTagViews(ViewHolder holder) {
        // Expects bindTag to have stored the tag on tv_delete first; a null tag here would throw
        // at tag.name.
        RoomAlias tag = (RoomAlias) holder.findView(R.id.tv_delete).getTag();
        holder.setTag2(R.id.tv_delete, tag);
        holder.setText2(R.id.tv_name, tag.name);
        holder.setOnClickListener2(R.id.tv_delete, this.deleteClickListener);
    }

    @Override
    public void bindView(ViewHolder convertView, Object object) {
        bindTag(convertView, (RoomAlias) object);
    }

    public void bindTag(ViewHolder convertView, RoomAlias tag) {
        convertView.setTag2(R.id.tv_delete, tag);
        bindTagViews(convertView);
    }
}
