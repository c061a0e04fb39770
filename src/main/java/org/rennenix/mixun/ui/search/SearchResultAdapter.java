/*
 * Binds NoticeInfo search items to list rows in one of two layouts. Category 1 headers show only
 * the ll_wrapper title; every other item shows rl_wrapper with an avatar, the adapter's fixed name
 * and the message text with the keyword highlighted, and taps go through ResultClickListener.
 * isSession decides whether avatars and taps treat items as one-to-one chats or rooms.
 */
package org.rennenix.mixun.ui.search;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.NoticeInfo;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.ui.custom.ChatListAdapter;
import org.rennenix.mixun.ui.custom.ViewHolder;

public class SearchResultAdapter extends ChatListAdapter {
    protected static final String logTag = SearchResultAdapter.class.getSimpleName();

    private View.OnClickListener tagClickListener = new ResultClickListener(this);
    private Context context8;
    private String keyword;
    private String name;
    /**
     * ResultClickListener reads this too, so the avatar lookup and the opened chat follow the same
     * mode.
     */
    boolean isSession;

    public SearchResultAdapter(Context context, List items, int layoutId,
            String keyword, String name, boolean isSession) {
        super(context, items, layoutId);
        this.context8 = context;
        this.keyword = keyword;
        this.name = name;
        this.isSession = isSession;
    }

    private Drawable getDrawable2(int res) {
        Drawable drawable = null;
        // Returns null when no context was given.
        if (this.context8 != null) {
            Resources resources = this.context8.getResources();
            drawable = resources.getDrawable(res);
        }
        return drawable;
    }

    private void fillItem(ViewHolder holder, NoticeInfo notice) {
        // Tag and listener are set on every row, headers included; the listener ignores category 1
        // tags.
        holder.setTag2(R.id.rl_wrapper, notice);
        holder.setOnClickListener2(R.id.rl_wrapper, this.tagClickListener);
        if (notice.category == 1) {
            // 0 and 8 are View.VISIBLE and View.GONE; each branch sets both wrappers, so a reused
            // row that showed the other kind ends with the right one visible.
            holder.setVisibility2(R.id.ll_wrapper, 0);
            holder.setVisibility2(R.id.rl_wrapper, 8);
            holder.setText2(R.id.tv_tag, (CharSequence) notice.name);
        } else {
            holder.setVisibility2(R.id.ll_wrapper, 8);
            holder.setVisibility2(R.id.rl_wrapper, 0);
            if (this.isSession) {
                Contact contact = DatabaseManager.getContactStore()
                        .getByPeerId(notice.peerId);
                // Falls back to the default avatar when no cached bitmap exists for the contact's
                // head hash.
                Bitmap bitmap = BitmapFileCache.getInstance()
                        .loadBitmap(contact.headHash);
                if (bitmap != null) {
                    holder.setImageBitmap2(R.id.iv_icon, bitmap);
                } else {
                    holder.setImageDrawable2(R.id.iv_icon,
                            getDrawable2(R.drawable.default_avatar));
                }
            } else {
                RoomEntity room = DatabaseManager.getRoomStore()
                        .getRoom(notice.extraId);
                // Rooms of type 300000 get the plain icon; other rooms get one of two mask icons
                // chosen by the advance flag.
                if (room.roomType == 300000) {
                    holder.setImageDrawable2(R.id.iv_icon,
                            getDrawable2(R.drawable.room_normal));
                } else {
                    if (room.advance) {
                        holder.setImageDrawable2(R.id.iv_icon,
                                getDrawable2(R.drawable.room_mask_advance));
                    } else {
                        holder.setImageDrawable2(R.id.iv_icon,
                                getDrawable2(R.drawable.room_mask));
                    }
                }
            }
            // Shows the name given to the constructor, not notice.name.
            holder.setText2(R.id.tv_name, (CharSequence) this.name);
            String content = notice.content;
            if (notice.content != null) {
                // 转义消息内容，避免其中的标签被当作 HTML 解析；关键字按字面高亮
                content = TextUtils.htmlEncode(notice.content);
                // The keyword is encoded too so it still matches inside the encoded text; content
                // "a<b" with keyword "<" becomes "a&lt;b", the "&lt;" is wrapped in the green font
                // tag, and Html.fromHtml shows "a<b" with "<" highlighted.
                String encodedKeyword = TextUtils.htmlEncode(this.keyword);
                if (content.contains(encodedKeyword)) {
                    content = content.replace(encodedKeyword,
                            "<font color=\"#45C01A\">" + encodedKeyword + "</font>");
                }
            }
            holder.setText2(R.id.tv_content, Html.fromHtml(content));
        }
    }

    public void bindItem(ViewHolder holder, NoticeInfo notice) {
        fillItem(holder, notice);
    }

    @Override
    public void bindView(ViewHolder holder, Object itemObj) {
        NoticeInfo notice = (NoticeInfo) itemObj;
        bindItem(holder, notice);
    }
}
