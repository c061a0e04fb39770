/*
 * Shows each mask as a list row with its name and a cached avatar bitmap, or a default image when
 * no bitmap is cached. As the list's scroll listener, it waits until scrolling stops. It then
 * walks the rows now on screen, queues an avatar request for each mask whose image is not cached,
 * and processes the queue once. Only the constructor that takes a ListView supplies the list that
 * this idle scan reads.
 */
package org.rennenix.mixun.ui.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.MaskInfo;
import org.rennenix.mixun.ui.custom.ChatListAdapter;
import org.rennenix.mixun.ui.custom.ViewHolder;
import org.rennenix.mixun.util.AvatarImageHelper;

public class MaskRoomMemberAdapter extends ChatListAdapter implements AbsListView.OnScrollListener {

    protected static final String TAG = MaskRoomMemberAdapter.class.getSimpleName();
    /**
     * Set by each idle scan from the ListView; they are not read anywhere else.
     */
    private int firstVisiblePosition;
    private int childCount;
    private ListView listView = null;

    public MaskRoomMemberAdapter(Context context, List list, int layoutId) {
        super(context, list, layoutId);
    }

    public MaskRoomMemberAdapter(Context context, List list, int layoutId, ListView listView) {
        this(context, list, layoutId);
        this.listView = listView;
    }

    private void bindAvatar(ViewHolder holder, MaskInfo bean) {
        holder.setText2(R.id.tv_name, (CharSequence) bean.maskName);
        // The cache is looked up by maskHead, and a null result means the image is not available
        // yet.
        Bitmap bitmap = BitmapFileCache.getInstance().loadBitmap(bean.maskHead);
        if (bitmap != null) {
            holder.setImageBitmap2(R.id.iv_icon, bitmap);
        } else {
            holder.setImageResource2(R.id.iv_icon, R.drawable.default_avatar);
        }
    }

    /**
     * 为当前可见且没有缓存头像的成员请求头像
     */
    public void loadVisibleAvatars() {
        firstVisiblePosition = listView.getFirstVisiblePosition();
        childCount = listView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Row indexes are offset by the first visible position. With first visible 10 and 5
            // children, items 10 to 14 are checked.
            MaskInfo item = (MaskInfo) listView.getAdapter().getItem((firstVisiblePosition + i));
            if (item == null)
                continue;
            Bitmap bitmap = BitmapFileCache.getInstance().loadBitmap(item.maskHead);
            if (bitmap == null) {
                // The request is queued by the integer parsed from maskId, while the cache check
                // uses maskHead.
                AvatarImageHelper.queueMask(Integer.parseInt(item.maskId));
            }
        }
        // Runs once after all visible rows are checked, even when nothing was queued.
        AvatarImageHelper.processQueue();
    }

    @Override
    public void bindView(ViewHolder holder, Object item) {
        MaskInfo bean = (MaskInfo) item;
        bindMember(holder, bean);
    }

    public void bindMember(ViewHolder holder, MaskInfo bean) {
        bindAvatar(holder, bean);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                loadVisibleAvatars();
                break;
            // Touch scrolling and flinging start no requests while the list moves.
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
        }
    }

    /**
     * Left empty, so loading is driven only by scroll state changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
