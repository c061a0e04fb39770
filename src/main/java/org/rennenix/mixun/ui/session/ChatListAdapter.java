/*
 * Renders a chat session's messages as list rows, turning each ChatMessage into a left-side
 * incoming bubble, a right-side outgoing bubble or a centered system line, with a body chosen by
 * message type (text, voice, image or file). getView reuses one row layout through a ViewHolder
 * and runs the binders in a fixed order: selection state and side layout, time header, name, then
 * body. Each body binder replaces the bubble's children and calls a state binder that reads the
 * message's file record from DatabaseManager. updateProgress and refreshTextItem rebind only the
 * state or text of rows already on screen, finding them through visibleCount and
 * firstVisiblePosition, which the caller must keep in step with the ListView. Shared listener
 * instances tell rows apart by the message stored in the tag of the view they are attached to,
 * while the edit-mode and voice-playback fields decide what each row shows.
 */
package org.rennenix.mixun.ui.session;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.view.ActionMode;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.rennenix.mixun.R;
import org.rennenix.mixun.audio.AudioPlayer;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapCache;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.ui.widget.CircleImageView;
import org.rennenix.mixun.ui.widget.ClickableMovementMethod;
import org.rennenix.mixun.util.DeviceUtils;
import org.rennenix.mixun.util.EmojiParser;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.StringUtils;
import org.rennenix.mixun.util.TimeUtils;

/**
 * 消息列表适配器
 */
@SuppressWarnings("all")
public class ChatListAdapter extends BaseAdapter {
    /**
     * Log tag for the Logger calls in the binders and refresh methods.
     */
    public static final String TAG = ChatListAdapter.class.getSimpleName();
    /* 时间间隔 */
    private final static long MESSAGE_INTERVAL_TIME = 30000;

    /**
     * One retry listener serves every image, file and voice row that shows a retry control; each
     * such row puts its message in the control's tag before attaching it.
     */
    private final View.OnClickListener retryClickListener = new ResendClickListener(this);

    /**
     * Attached to an image only once its file record reaches a displayable state in
     * bindImageState.
     */
    private final View.OnClickListener imageClickListener = new ImageOpenClickListener(this);

    /**
     * Set on the status text of every incoming file and of outgoing files in states 300005 and
     * 300007.
     */
    private final View.OnClickListener fileViewClickListener = new CloudFileClickListener(this);

    /**
     * Built once from the constructor's context and used both for the row layout and for the
     * voice, image and file sub-layouts inflated on each bind.
     */
    private LayoutInflater inflater;

    /**
     * Per-position holders whose id field caches a message time; bindTime fills them as rows bind
     * and looks up the previous position's entry to decide whether to show a time header.
     */
    private SparseArray<SelectedItem> timeStamps = new SparseArray<SelectedItem>();

    /**
     * Read once from the profile in the constructor, so a later change to the profile's text size
     * only shows in a new adapter.
     */
    private int fontSize;

    /**
     * Must be a SessionChatActivity, since the constructor casts it; it also backs the string,
     * color and drawable lookups and the bottom sheet, which needs an Activity.
     */
    Context context;
    /* 消息列表 */
    List messages;
    /**
     * Used only to reach on-screen rows by child index in updateProgress and refreshTextItem.
     */
    ListView listView;
    /* 当前可见子View的数量 */
    public int visibleCount;
    /**
     * Child i of listView is taken to show adapter position firstVisiblePosition + i.
     */
    public int firstVisiblePosition;
    /**
     * Exposed through getTotalCount; nothing in this adapter writes it.
     */
    public int totalCount;

    /**
     * Released by releasePlayer, which stops it and drops the reference.
     */
    AudioPlayer audioPlayer;
    /**
     * Record id of the message whose voice is playing, with -1 for none; a voice row animates only
     * when this matches its recordId and isVoicePlaying is true.
     */
    long playingMessageId = -1;

    /**
     * Checked together with playingMessageId, so a leftover id has no effect while this is false.
     */
    boolean isVoicePlaying;
    /* 是否为编辑模式 */
    boolean isEditMode = false;
    /* 是否全选 */
    boolean isSelectAll = false;
    /* 已选择项数量 */
    public int checkedCount;
    /* 已选择项 */
    Map checkedItems = new HashMap();
    /* 当前显示模式 */
    protected ActionMode actionMode;
    /* 多选模式的菜单项 */
    protected ActionMode.Callback actionModeCallback = new MultiSelectCallback(this);

    /**
     * Set on every bubble in bindItemState and on the image and its overlay in bindImageMessage.
     */
    private final View.OnLongClickListener longClickListener = new MessageLongClickListener(this);

    /**
     * Created with no Looper argument, so it posts to the thread that constructs the adapter.
     */
    Handler handler = new VoicePlayHandler(this);

    /**
     * Attached to the voice bubble only in states 300005 and 300011 by bindVoiceState.
     */
    private final View.OnClickListener voiceClickListener = new VoicePlayClickListener(this);

    /**
     * Same object as context, held with its concrete type.
     */
    public SessionChatActivity activity;

    /**
     * Casts context to SessionChatActivity, so any other context throws ClassCastException here;
     * messages stays null, and getCount returns 0, until setMessages is called.
     */
    public ChatListAdapter(Context context, ListView lv, String userId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        listView = lv;
        this.fontSize = DatabaseManager.getProfile().getTextSize();
        this.activity = (SessionChatActivity) this.context;

    }
    /**
     * Looks up the views common to all message kinds once per inflated row; voice, image and file
     * views are found later by the body binders because those layouts are inflated again on every
     * bind. The name label starts hidden and each direction binder keeps it hidden.
     */
    private ViewHolder createViewHolder(View view, ChatMessage message) {
        ViewHolder holder = new ViewHolder(this);

        holder.rootView = (LinearLayout) view.findViewById(R.id.ll_root_view);
        holder.containerView = (RelativeLayout) view.findViewById(R.id.rl_container_view);
        holder.contentView = (LinearLayout) view.findViewById(R.id.ll_content_view);
        holder.frameView = (FrameLayout) view.findViewById(R.id.fl_frame_view);
        holder.msgTime = (TextView) view.findViewById(R.id.tv_msg_time);
        holder.sysMsg = (TextView) view.findViewById(R.id.tv_sys_msg);
        holder.leftIcon = (CircleImageView) view.findViewById(R.id.iv_left_icon);
        holder.rightIcon = (CircleImageView) view.findViewById(R.id.iv_right_icon);
        holder.leftIconLayout = (RelativeLayout) view.findViewById(R.id.rl_left_icon);
        holder.rightIconLayout = (RelativeLayout) view.findViewById(R.id.rl_right_icon);
        holder.inName = (TextView) view.findViewById(R.id.tv_in_name);
        holder.inName.setVisibility(View.GONE);
        holder.leftStatus = (TextView) view.findViewById(R.id.tv_left_status);
        holder.rightStatus = (TextView) view.findViewById(R.id.tv_right_status);
        holder.leftSending = (ProgressBar) view.findViewById(R.id.pb_left_sending);
        holder.rightSending = (ProgressBar) view.findViewById(R.id.pb_right_sending);
        holder.talkLayout = (RelativeLayout) view.findViewById(R.id.rl_talk_layout);
        holder.talkContent = (TextView) view.findViewById(R.id.tv_talk_content);

        holder.checkLayout = (RelativeLayout) view.findViewById(R.id.ll_item_check);
        holder.checkBox = (CheckBox) view.findViewById(R.id.cb_item_check);

        // Written only when the row is inflated, so a recycled row keeps its first message here;
        // getView puts the current message in the frameView tag instead.
        holder.containerView.setTag(message);

        return holder;
    }

    /**
     * Prepares the selection checkbox for edit mode, then lays out the row by direction; a
     * direction other than in, out or center leaves the side views as the recycled row had them.
     */
    private void bindItemState(ViewHolder holder, final ChatMessage message) {
        // The listener is attached before setChecked below, so restoring a recycled row's checked
        // state reaches this new listener whenever the checked value actually changes.
        holder.checkBox.setOnCheckedChangeListener(new SelectionListener(this, message));

        if (isEditMode) {
            // Detaching and re-adding the checkbox keeps it the only child of checkLayout on each
            // bind.
            holder.checkLayout.removeAllViews();
            holder.checkBox.setVisibility(View.VISIBLE);

            // Selection is looked up by recordId, so a row shows as checked only if checkedItems
            // holds a key equal to its boxed recordId.
            if (checkedItems.keySet().contains(message.recordId)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            holder.checkLayout.addView(holder.checkBox);
            // A disabled view performs no click or long click, so in edit mode the bubble's own
            // actions do not run.
            holder.frameView.setEnabled(false);
        } else {
            holder.checkLayout.removeAllViews();
            holder.checkBox.setVisibility(View.GONE);
            holder.checkLayout.addView(holder.checkBox);
            holder.frameView.setEnabled(true);
        }

        // Reattached on every bind; bindContent later changes only the bubble's plain click
        // listener, not this one.
        holder.frameView.setOnLongClickListener(longClickListener);

        if ("in".equals(message.direction)) {
            bindInMessage(holder, message);
        } else if ("out".equals(message.direction)) {
            bindOutMessage(holder, message);
        } else if ("center".equals(message.direction)) {
            bindCenterMessage(holder, message);
        }
    }

    /**
     * Shows a time header when a row is first in the list or its message time exceeds the previous
     * message's by more than MESSAGE_INTERVAL_TIME: times 1000 and 40000 differ by 39000, more
     * than 30000, so the header shows, while 1000 and 20000 differ by 19000 and it stays hidden.
     */
    private void bindTime(ViewHolder holder, ChatMessage message, int position) {
        String timeText = TimeUtils.formatTimestamp(message.time);

        // Hidden first so a recycled row never keeps the header of the message it showed before.
        holder.msgTime.setVisibility(View.GONE);
        holder.msgTime.setText(timeText);

        SelectedItem current = timeStamps.get(position);
        if (current == null) {
            current = new SelectedItem(this);
            timeStamps.put(position, current);
        }
        current.id = Long.valueOf(message.time);

        // timeStamps only has entries for positions already bound, so this lookup can miss.
        SelectedItem previous = timeStamps.get(position - 1);
        if (previous != null) {
            // Read again from messages so the comparison uses the message now at position - 1, not
            // a value cached earlier under that position.
            previous.id = Long.valueOf(((ChatMessage) messages.get(position - 1)).time);
            if (current.id - previous.id > MESSAGE_INTERVAL_TIME) {
                holder.msgTime.setVisibility(View.VISIBLE);
            } else {
                holder.msgTime.setVisibility(View.GONE);
            }
        } else {
            // Position 0 has no predecessor, so its header always shows.
            if (position == 0) {
                holder.msgTime.setVisibility(View.VISIBLE);
            } else {
                // Without a cached entry, a throwaway holder carries the previous message's time;
                // it is not stored in timeStamps.
                previous = new SelectedItem(this);
                if (position > 0) {
                    previous.id = Long.valueOf(((ChatMessage) messages.get(position - 1)).time);
                    if (current.id - previous.id > MESSAGE_INTERVAL_TIME) {
                        holder.msgTime.setVisibility(View.VISIBLE);
                    } else {
                        holder.msgTime.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Lays out an incoming message on the left with the peer's avatar; the right icon is INVISIBLE
     * rather than GONE, so its space stays reserved.
     */
    private void bindInMessage(ViewHolder holder, ChatMessage message) {
        holder.sysMsg.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.frameView.setBackgroundResource(R.drawable.selector_chat_in_bg);
        holder.containerView.setGravity(Gravity.LEFT);
        holder.contentView.setGravity(Gravity.LEFT);

        holder.leftIconLayout.setVisibility(View.VISIBLE);
        holder.rightIconLayout.setVisibility(View.INVISIBLE);
        holder.leftSending.setVisibility(View.GONE);
        holder.rightSending.setVisibility(View.GONE);
        holder.leftStatus.setVisibility(View.GONE);
        holder.rightStatus.setVisibility(View.GONE);
        holder.inName.setVisibility(View.GONE);
        holder.leftIcon.setTag(message);

        // This type gets a built-in avatar and no click action instead of a contact lookup.
        if(message.msgType == 100008){//小管家信息
            holder.leftIcon.setImageResource(R.drawable.admin_avatar);
            holder.leftIcon.setOnClickListener(null);
        }else {
            // The avatar bitmap is looked up by the contact's headHash; on a cache miss the
            // default avatar is shown.
            Contact copy = DatabaseManager.getContactStore().getByPeerId(message.peerId);
            Bitmap avatar = BitmapFileCache.getInstance().loadBitmap(copy.headHash);
            if (avatar != null) {
                holder.leftIcon.setImageBitmap(avatar);
            } else {
                holder.leftIcon.setImageResource(R.drawable.default_avatar);
            }
            // A new listener per bind captures this row's peerId, so a recycled row opens the
            // contact it now shows.
            holder.leftIcon.setOnClickListener(new ContactDetailClickListener(this, message.peerId));
        }


    }

    /**
     * Chooses the bubble body by msgType; 100008 shares the text binder with 100000, and any other
     * type leaves the bubble's previous children in place.
     */
    private void bindContent(ViewHolder holder, ChatMessage message, int position) {
        // Cleared first so that only a body binder that wants a click sets one; without this a
        // recycled row would keep the last message's click action.
        holder.frameView.setOnClickListener(null);
        switch (message.msgType) {
            case 100008:
            case 100000:
                bindTextMessage(holder, message);
                break;
            case 100002:
                bindVoiceMessage(holder, message, position);
                break;
            case 100004:
                bindImageMessage(holder, message);
                break;
            case 100001:
                bindFileMessage(holder, message);
                break;
        }
    }

    /**
     * Lays out an outgoing message on the right with the user's own avatar from the profile,
     * falling back to the default avatar.
     */
    private void bindOutMessage(ViewHolder holder, ChatMessage message) {
        holder.sysMsg.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.VISIBLE);
        holder.frameView.setBackgroundResource(R.drawable.selector_chat_out_bg);
        holder.contentView.setGravity(Gravity.RIGHT);

        holder.leftIconLayout.setVisibility(View.INVISIBLE);
        holder.rightIconLayout.setVisibility(View.VISIBLE);
        holder.rightSending.setVisibility(View.GONE);
        holder.leftSending.setVisibility(View.GONE);
        holder.leftStatus.setVisibility(View.GONE);
        holder.rightStatus.setVisibility(View.GONE);
        holder.inName.setVisibility(View.GONE);

        Bitmap avatar = DatabaseManager.getProfile().getHeadBitmap();
        if (avatar != null) {
            holder.rightIcon.setImageBitmap(avatar);
        } else {
            holder.rightIcon.setImageResource(R.drawable.default_avatar);
        }
        holder.rightIcon.setOnClickListener(new MyInfoClickListener(this));
    }

    /**
     * Inflates a fresh voice layout on every bind, picks the in or out icon by direction, and
     * animates that icon only for the message currently playing.
     */
    private void bindVoiceMessage(ViewHolder holder, ChatMessage message, int position) {
        holder.frameView.removeAllViews();
        final View voiceLayout = inflater.inflate(R.layout.chat_list_item_voice, null);

        holder.voiceIn = (ImageView) voiceLayout.findViewById(R.id.btn_voice_in);
        holder.voiceOut = (ImageView) voiceLayout.findViewById(R.id.btn_voice_out);
        holder.voiceTime = (TextView) voiceLayout.findViewById(R.id.tv_voice_time);

        ExtraRecord extra = DatabaseManager.getFileExtraStore().findByFileId(message.extraId);

        if ("in".equals(message.direction)) {
            holder.voiceIn.setVisibility(View.VISIBLE);
            holder.voiceOut.setVisibility(View.GONE);
            if (isVoicePlaying && playingMessageId == message.recordId) {
                // Setting the animation resource yields an AnimationDrawable, which has to be
                // started explicitly; each rebind of the row starts it again.
                holder.voiceIn.setImageResource(R.anim.voice_in_anim);
                AnimationDrawable animationDrawable = (AnimationDrawable) holder.voiceIn.getDrawable();
                animationDrawable.start();
            } else {
                holder.voiceIn.setImageResource(R.drawable.chat_item_voice_in_playing);
            }

        } else {
            holder.voiceIn.setVisibility(View.GONE);
            holder.voiceOut.setVisibility(View.VISIBLE);

            if (isVoicePlaying && playingMessageId == message.recordId) {
                holder.voiceOut.setImageResource(R.anim.voice_out_anim);
                AnimationDrawable animationDrawable = (AnimationDrawable) holder.voiceOut.getDrawable();
                animationDrawable.start();
            } else {
                holder.voiceOut.setImageResource(R.drawable.chat_item_voice_out_playing);
            }

        }

        if (extra != null) {
            // The duration label comes from the record's content field; with no record the label
            // keeps its layout default.
            holder.voiceTime.setText(formatDuration(extra.content));
        }

        // Only while external storage is mounted are the adapter position written into
        // message.retryCount and the message attached to the bubble.
        if (DeviceUtils.isExternalStorageMounted()) {
            // 记录当前条目需要绑定的消息位置
            message.retryCount = position;
            holder.frameView.setTag(message);
        }

        holder.frameView.addView(voiceLayout);
        // bindVoiceState also runs alone from updateProgress, which relies on the voice views
        // stored in the holder here.
        bindVoiceState(holder, message);
    }

    /**
     * Shows only the system text line, hiding the bubble and both avatars; for text types
     * bindContent later fills that line through bindTextMessage.
     */
    private void bindCenterMessage(ViewHolder holder, ChatMessage message) {
        holder.sysMsg.setVisibility(View.VISIBLE);
        holder.contentView.setVisibility(View.GONE);

        holder.leftIconLayout.setVisibility(View.INVISIBLE);
        holder.rightIconLayout.setVisibility(View.INVISIBLE);
        holder.leftSending.setVisibility(View.GONE);
        holder.rightSending.setVisibility(View.GONE);
        holder.leftStatus.setVisibility(View.GONE);
        holder.rightStatus.setVisibility(View.GONE);
        holder.inName.setVisibility(View.GONE);
    }

    /**
     * Sets the contact's display name on the name label, which every direction binder has already
     * hidden.
     */
    private void bindName(ViewHolder holder, ChatMessage message) {
        Contact peer = DatabaseManager.getContactStore().getByPeerId(message.peerId);
        holder.inName.setText(StringUtils.getDisplayName(peer));
    }

    /**
     * Center messages render as system text with an optional clickable phrase; other directions
     * put the row's own talk layout back into the bubble.
     */
    private void bindTextMessage(ViewHolder holder, ChatMessage message) {
        if ("center".equals(message.direction)) {
            SpannableString spannable = new SpannableString(message.msg);
            String tipText = this.getStringById(R.string.session_chat_friend_delete_msg_click);

            // When the phrase occurs, both spans cover exactly its characters from at to at +
            // tipText.length(); a 4-character phrase found at index 10 spans 10 to 14.
            int at = message.msg.indexOf(tipText);
            if (at > -1) {
                spannable.setSpan(new ContactLinkSpan(this, message), at, at + tipText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#40A6F1")), at, at + tipText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.sysMsg.setText(spannable);
            // LinkMovementMethod is what lets the clickable span receive taps in a TextView.
            holder.sysMsg.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // talkLayout belongs to this row's own layout; removing all bubble children first
            // detaches it, so the addView at the end does not fail on a view that already has a
            // parent.
            holder.frameView.removeAllViews();

            holder.talkContent.setTextSize(fontSize);
            holder.talkContent.setTextColor(Color.parseColor("#000000"));

            // For status 200004 the text is cleared and the message shown as a hint in the error
            // color, since a hint only appears while the text is empty.
            if (message.status == 200004) {
                holder.talkContent.setText("");
                holder.talkContent.setHint(message.msg);
                holder.talkContent.setHintTextColor(context.getResources().getColor(R.color.error));
            } else {
                holder.talkContent.setHint("");
                SpannableStringBuilder builder = EmojiParser.parse(message.msg, context);
                holder.talkContent.setMovementMethod(ClickableMovementMethod.getInstance());
                holder.talkContent.setText(builder);
            }

            // Only these statuses change the side views; any other status leaves them as the
            // direction binder set them.
            switch (message.status) {
                case 200001:
                    holder.leftStatus.setVisibility(View.VISIBLE);
                    holder.leftStatus.setTag(message);
                    holder.leftStatus.setOnClickListener(new ForwardMessageClickListener(this));
                    break;
                case 200002:
                    holder.leftSending.setVisibility(View.GONE);
                    break;
                case 200003:
                    holder.leftSending.setVisibility(View.GONE);
                    break;
                case 200006:
                    holder.leftStatus.setVisibility(View.VISIBLE);
                    holder.leftStatus.setTag(message);
                    holder.leftStatus.setOnClickListener(new ShareMessageClickListener(this));
                    break;
            }

            holder.frameView.addView(holder.talkLayout);
        }
    }

    /**
     * Shows the cached bitmap or a placeholder, then leaves the overlay text and click setup to
     * bindImageState.
     */
    private void bindImageMessage(ViewHolder holder, ChatMessage message) {
        holder.frameView.removeAllViews();
        final View imageLayout = inflater.inflate(R.layout.chat_list_item_image, null);

        holder.imageView = (ImageView) imageLayout.findViewById(R.id.iv_chat_image);
        holder.actionView = (TextView) imageLayout.findViewById(R.id.tv_action);
        holder.actionView.setVisibility(View.GONE);

        holder.imageView.setTag(message);
        holder.actionView.setTag(message);

        holder.imageView.setOnLongClickListener(longClickListener);
        holder.actionView.setOnLongClickListener(longClickListener);

        ExtraRecord extra = DatabaseManager.getFileExtraStore().findByFileId(message.extraId);

        if (extra != null) {
            Bitmap bitmap;
            // With no thumbHash the full file path is the cache key; otherwise the key is the
            // record's getFileDirPath() value, and bindImageState makes the same choice.
            if (TextUtils.isEmpty(extra.thumbHash)) {
                bitmap = (Bitmap) BitmapCache.getInstance().get(extra.filePath);
            } else {
                bitmap = (Bitmap) BitmapCache.getInstance().get(extra.getFileDirPath());
            }

            if (bitmap != null) {
                holder.imageView.setImageBitmap(bitmap);
            } else {
                // 设置默认图片
                if (extra.state == 300012) {
                    // State 300012 picks the failed-load placeholder and any other state without a
                    // bitmap picks the loading one; placeholders go to the background, so a bitmap
                    // set later is drawn over them.
                    Logger.warn(TAG, "bitmap is null, set failed image...");
                    holder.imageView.setBackground(getDrawable4(R.drawable.image_load_failed));
                } else {
                    Logger.info(TAG, "downloading thumb image...");
                    holder.imageView.setBackground(getDrawable4(R.drawable.image_load));
                }
            }
        } else {
            Logger.warn(TAG, "extra is null, message bean = " + message);
        }

        holder.frameView.addView(imageLayout);
        bindImageState(holder, message);
    }

    /**
     * Inflates the file layout, sets the generic file icon, and leaves name, size, progress and
     * status to bindFileState.
     */
    private void bindFileMessage(ViewHolder holder, ChatMessage message) {
        holder.frameView.removeAllViews();
        holder.frameView.setOnClickListener(null);
        final View fileLayout = inflater.inflate(R.layout.chat_list_item_file, null);

        holder.fileProgress = (ProgressBar) fileLayout.findViewById(R.id.pb_file_progress);
        holder.fileIcon = (ImageView) fileLayout.findViewById(R.id.iv_file_icon);
        holder.fileName = (TextView) fileLayout.findViewById(R.id.tv_file_name);
        holder.fileSize = (TextView) fileLayout.findViewById(R.id.tv_file_size);
        holder.fileStatus = (TextView) fileLayout.findViewById(R.id.tv_file_status);

        holder.fileIcon.setImageDrawable(getDrawable4(R.drawable.file));
        holder.frameView.addView(fileLayout);
        bindFileState(holder, message);
    }

    /**
     * Maps the record's state onto the translucent overlay text and the click targets; it also
     * runs alone from updateProgress when the record changes.
     */
    private void bindImageState(ViewHolder holder, ChatMessage message) {
        ExtraRecord extra = DatabaseManager.getFileExtraStore().findByFileId(message.extraId);

        if (extra != null) {
            holder.imageView.setTag(message);
            holder.actionView.setTag(message);
            // Alpha 122 out of 255 leaves the overlay background about half transparent.
            holder.actionView.getBackground().setAlpha(122);
            holder.actionView.setEnabled(true);

            // States not listed here leave the overlay and click listeners as they were.
            switch (extra.state) {
                case 300001:
                    holder.actionView.setVisibility(View.VISIBLE);
                    holder.actionView.setOnClickListener(null);
                    holder.actionView.setText("加密中");
                    break;
                case 300002:
                case 300003:
                    holder.actionView.setVisibility(View.VISIBLE);
                    holder.actionView.setOnClickListener(null);
                    holder.actionView.setText("正在发送");
                    break;
                case 300006:
                case 300012:
                case 300050:
                case 300051:
                    holder.actionView.setVisibility(View.VISIBLE);
                    holder.actionView.setOnClickListener(retryClickListener);
                    holder.actionView.setText("继续");
                    break;
                case 300005:
                case 300011:
                case 300015:
                    // Reads the bitmap again with the same key choice as bindImageMessage, so a
                    // row first bound with a placeholder shows the image when a progress update
                    // reaches this state.
                    Bitmap image = (Bitmap) BitmapCache.getInstance().get(TextUtils.isEmpty(extra.thumbHash) ? extra.filePath : extra.getFileDirPath());
                    holder.imageView.setImageBitmap(image);
                    holder.actionView.setVisibility(View.GONE);
                    holder.actionView.setOnClickListener(null);
                    holder.imageView.setOnClickListener(imageClickListener);
                    break;
            }
        }
    }

    /**
     * Fills name and size, then for outgoing files shows upload progress and a status word by
     * state; incoming files always get the 查看 action whatever their state.
     */
    private void bindFileState(ViewHolder holder, ChatMessage message) {
        ExtraRecord extra = DatabaseManager.getFileExtraStore().findByFileId(message.extraId);

        if (extra != null) {
            holder.fileName.setText(extra.fileName);
            // formatSize is 1024-based and truncates, so 2048 bytes shows as 2KB.
            holder.fileSize.setText(formatSize(extra.fullSize));
            holder.fileProgress.setTag(message);
            holder.leftStatus.setEnabled(true);

            if ("in".equals(message.direction)) {
                holder.fileStatus.setText("查看");
                holder.fileStatus.setTextSize(14);
                holder.fileStatus.setTextColor(Color.parseColor("#0099CB"));
                holder.fileStatus.setOnClickListener(fileViewClickListener);
                holder.fileProgress.setVisibility(View.GONE);
            } else {
                // The float cast avoids integer division: 512 of 2048 bytes gives 0.25 * 100 = 25,
                // where long division would give 0.
                int progress = (int) ((float) extra.completeSize / extra.fullSize * 100);
                Logger.debug(TAG, "upload file, progress = " + progress);
                holder.fileProgress.setProgress(progress);

                // Hidden once the computed percentage reaches 100 or more.
                if (progress >= 100) {
                    holder.fileProgress.setVisibility(View.GONE);
                }

                // Each failure state shows the left status view as a retry control, with the
                // message in its tag for retryClickListener.
                switch (extra.state) {
                    case 300002:
                        holder.fileSize.setText(formatSize(extra.fullSize));
                        holder.fileStatus.setText("正在加密");
                        break;
                    case 300003:
                        holder.leftStatus.setVisibility(View.GONE);
                        holder.fileSize.setText(formatSize(extra.fullSize));
                        holder.fileStatus.setText("正在发送");
                        break;
                    case 300005:
                    case 300007:
                        holder.leftStatus.setVisibility(View.GONE);
                        holder.fileStatus.setText("查看");
                        holder.fileStatus.setTextSize(14);
                        holder.fileStatus.setTextColor(Color.parseColor("#0099CB"));
                        holder.fileStatus.setOnClickListener(fileViewClickListener);
                        holder.fileProgress.setVisibility(View.GONE);
                        break;
                    case 300051:
                        holder.leftStatus.setVisibility(View.VISIBLE);
                        holder.leftStatus.setTag(message);
                        holder.leftStatus.setOnClickListener(retryClickListener);
                        holder.fileStatus.setText("转发失败");
                        break;
                    case 300006:
                        holder.leftStatus.setVisibility(View.VISIBLE);
                        holder.leftStatus.setTag(message);
                        holder.leftStatus.setOnClickListener(retryClickListener);
                        holder.fileStatus.setText("发送失败");
                        break;
                    case 300050:
                        holder.leftStatus.setVisibility(View.VISIBLE);
                        holder.leftStatus.setTag(message);
                        holder.leftStatus.setOnClickListener(retryClickListener);
                        holder.fileStatus.setText("保存失败");
                        break;
                }
            }
        }
    }

    /**
     * Sets the sending spinners, the unread dot and the retry controls from the record's state,
     * and makes the bubble playable only in states 300005 and 300011; after a full bind the other
     * states leave the bubble with no click, since bindContent cleared it.
     */
    private void bindVoiceState(ViewHolder holder, ChatMessage message) {
        ExtraRecord extra = DatabaseManager.getFileExtraStore().findByFileId(message.extraId);

        if (extra != null) {
            boolean unread = extra != null ? extra.unread : false;
            holder.leftStatus.setEnabled(true);
            holder.rightStatus.setEnabled(true);
            switch (extra.state) {
                case 300002:
                case 300003:
                    holder.leftSending.setVisibility(View.VISIBLE);
                    holder.leftStatus.setVisibility(View.GONE);
                    break;
                case 300005:
                    holder.leftStatus.setVisibility(View.GONE);
                    holder.leftSending.setVisibility(View.GONE);
                    holder.frameView.setOnClickListener(voiceClickListener);
                    break;
                case 300008:
                    holder.rightSending.setVisibility(View.VISIBLE);
                    holder.rightStatus.setVisibility(View.GONE);
                    break;
                case 300011:
                    holder.rightSending.setVisibility(View.GONE);
                    // The unread dot is drawn as the status view's background, with its text
                    // emptied.
                    if (unread) {
                        holder.rightStatus.setVisibility(View.VISIBLE);
                        holder.rightStatus.setBackgroundResource(R.drawable.chat_voice_unread_dot);
                        holder.rightStatus.setText("");
                    } else {
                        holder.rightStatus.setVisibility(View.GONE);
                    }
                    holder.frameView.setOnClickListener(voiceClickListener);
                    break;
                case 300006:
                case 300050:
                case 300051:
                    holder.leftSending.setVisibility(View.GONE);
                    holder.leftStatus.setVisibility(View.VISIBLE);
                    holder.leftStatus.setTag(message);
                    holder.leftStatus.setOnClickListener(retryClickListener);
                    break;
                case 300012:
                    holder.rightSending.setVisibility(View.GONE);
                    holder.leftStatus.setVisibility(View.GONE);
                    holder.rightStatus.setVisibility(View.VISIBLE);
                    holder.rightStatus.setTag(message);
                    holder.rightStatus.setOnClickListener(retryClickListener);
                    break;
                case 300015:
                    holder.rightSending.setVisibility(View.GONE);
                    holder.rightStatus.setVisibility(View.VISIBLE);
                    holder.rightStatus.setTag(message);
                    holder.rightStatus.setOnClickListener(retryClickListener);
                    break;
            }
        }
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getCheckedCount() {
        return checkedCount;
    }

    /**
     * Returns an empty string when there is no context instead of throwing.
     */
    protected String getStringById(int id) {
        return context != null ? context.getString(id) : "";
    }

    /**
     * Under 1024 bytes shows bytes, under 1048576 shows whole KB, else MB with one truncated
     * decimal: 500 gives 500B, 2048 gives 2KB, and 1572864 gives 1 then 524288 * 10 / 1048576 = 5,
     * so 1.5MB.
     */
    protected String formatSize(long size) {
        return size < 1024 ? (size + "B") :
                (size < 1024 * 1024 ? (size / 1024 + "KB") :
                        ((size / (1024 * 1024) + "." + ((size % (1024 * 1024)) * 10 / (1024 * 1024)) + "MB")));
    }

    /**
     * Expects two |-separated fields and turns the second into whole seconds by integer division:
     * x|3500 gives 3″, and x|400 gives 0, raised to 1″ so a clip never shows zero; any other field
     * count returns null.
     */
    protected String formatDuration(String duration) {
        String result = null;
        String[] seg = duration.split("\\|");
        if (seg.length == 2) {
            int d = Integer.parseInt(seg[1]) / 1000;
            d = d == 0 ? 1 : d;
            result = d + "″";
        }

        return result;
    }

    /**
     * Only swaps the list reference; no notify call is made here, so the caller must tell the
     * ListView the data changed.
     */
    public void setMessages(List l) {
        messages = l;
    }

    /**
     * 处理已加入队列中的接收/发送消息
     */
    public void updateProgress(ExtraRecord progress) {
        // 遍历当前显示View列表
        for (int i = 0; i < visibleCount; i++) {
            // Assumes child i shows position firstVisiblePosition + i, so visibleCount and
            // firstVisiblePosition must match the list's current scroll state.
            ChatMessage chatMessage = (ChatMessage) this.getItem(firstVisiblePosition + i);

            // Rows are matched by extraId against the record's fileId, and a matching row is
            // rebound with just its state binder.
            if (chatMessage.extraId.equals(progress.fileId)) {
                View view = listView.getChildAt(i);

                // A missing child ends the whole scan, not just this row.
                if (view == null) {
                    return;
                }

                Object tag = view.getTag();
                // instanceof already excludes null, and rows made by getView always carry a
                // ViewHolder tag.
                if (tag != null && tag instanceof ViewHolder) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    if (holder != null) {
                        switch (chatMessage.msgType) {
                            case 100001:
                                bindFileState(holder, chatMessage);
                                break;
                            case 100002:
                                bindVoiceState(holder, chatMessage);
                                break;
                            case 100004:
                                bindImageState(holder, chatMessage);
                                break;
                        }
                    }
                } else {
                    Logger.debug(TAG, "tag is null...");
                }
            }
        }
    }

    /**
     * Builds the long-press menu for one message: type-specific actions first, revoke only for
     * outgoing messages, then delete and batch delete for every message; the listener is given the
     * message the menu was built for.
     */
    public void showActionSheet(final ChatMessage message) {
        // The cast requires the adapter's context to be an Activity.
        BottomSheet.Builder builder = new BottomSheet.Builder((Activity) context);
        if(message.msgType == 100008){//小管家信息
            builder.sheet(R.id.action_menu_file_paste, R.string.chat_file_paste);
        }
        if(message.msgType == 100004){//图片
            builder.sheet(R.id.action_menu_transfer_message, R.string.chat_message_transfer);
            builder.sheet(R.id.action_menu_transfer_room_message, R.string.chat_message_transfer_room);
        }
        if (message.msgType == 100000) {//文本
            builder.sheet(R.id.action_menu_copy_message, R.string.chat_message_copy);
        }
        if("out".equals(message.direction)){//如果是out类型，则显示撤回
            builder.sheet(R.id.action_menu_revoke_message, R.string.chat_message_revoke);
        }
        builder.sheet(R.id.atcion_menu_delete_message, R.string.chat_message_delete);
        builder.sheet(R.id.action_menu_batch_delete_message, R.string.chat_message_batch_delete);

        builder.listener(new MessageMenuClickListener(this, message));
        builder.show();
    }

    protected Drawable getDrawable4(int id) {
        return context.getResources().getDrawable(id);
    }

    /**
     * Calling it again when no player is held does nothing.
     */
    public void releasePlayer() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }
    }

    /**
     * 刷新可见的文本消息条目
     */
    public void refreshTextItem(ChatMessage message) {
        // Same visible-row scan as updateProgress, matched by recordId instead, and rebinding only
        // rows of type 100000; a visible range that runs past the end of messages ends in a caught
        // IndexOutOfBoundsException from messages.get.
        try {
            for (int i = 0; i < visibleCount; i++) {
                ChatMessage chatMessage = (ChatMessage) this.getItem(firstVisiblePosition + i);

                if (chatMessage.recordId == message.recordId) {
                    View view = listView.getChildAt(i);

                    if (view == null) {
                        return;
                    }

                    Object tag = view.getTag();
                    if (tag != null && tag instanceof ViewHolder) {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        if (holder != null) {
                            if (chatMessage.msgType == 100000) {
                                bindTextMessage(holder, chatMessage);
                            }
                        }
                    } else {
                        Logger.debug(TAG, "tag is null...");
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null list counts as empty, so the ListView calls getView only after setMessages.
     */
    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages == null ? null : (ChatMessage) messages.get(position);
    }

    /**
     * Ids are positions, so a row's id changes whenever messages are inserted or removed before
     * it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates and wires a ViewHolder only for a new row and reuses the stored one for a recycled
     * row; the binders then run with the body last, because the body binders replace the bubble's
     * children and reset its click listener.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ChatMessage chatMessage = (ChatMessage) messages.get(position);
        ViewHolder holder;

        if (convertView == null) {
            // Inflated with a null parent, so the parent does not apply the item root's layout
            // params here.
            view = inflater.inflate(R.layout.chat_list_item, null);

            holder = createViewHolder(view, chatMessage);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Updated before the binders so listeners on the bubble see the message now shown, not the
        // one a recycled row held.
        holder.frameView.setTag(chatMessage);
        bindItemState(holder, chatMessage);
        bindTime(holder, chatMessage, position);
        bindName(holder, chatMessage);
        bindContent(holder, chatMessage, position);

        return view;
    }
}
