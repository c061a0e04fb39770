/*
 * Binds conversation rows, each showing the peer name, last message preview, unread badge, avatar
 * and time. bindView and bindSession first store the Conversation as the tag of the rl_parent
 * view, and bindItemView then reads it back from that tag. refreshItem rebinds the one visible row
 * for a peer id. refreshVisibleItems queues peers whose avatar is not cached into PendingHeads and
 * flushes the queue in one call. Both refresh methods need the ListView given to the four-argument
 * constructor.
 */
package org.rennenix.mixun.ui.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.Conversation;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.PendingHeads;
import org.rennenix.mixun.util.StringUtils;
import org.rennenix.mixun.util.TimeUtils;
import org.rennenix.mixun.ui.custom.ChatListAdapter;
import org.rennenix.mixun.ui.custom.ViewHolder;

public class SessionListAdapter extends ChatListAdapter {

    protected static final String TAG = SessionListAdapter.class
            .getSimpleName();

    private ListView listView;

    /**
     * This constructor leaves listView null, so refreshItem and refreshVisibleItems need the other
     * constructor.
     */
    public SessionListAdapter(Context context, List messages, int resId) {
        super(context, messages, resId);
    }

    public SessionListAdapter(Context context, List messages, int resId,
                              ListView listView) {
        this(context, messages, resId);
        this.listView = listView;
    }

    private void bindItemView(ViewHolder holder) {
        Conversation session = (Conversation) holder.findView(R.id.rl_parent).getTag();
        String peerName;

        // Peer "1" gets a fixed name; others use the contact's display name, falling back to the
        // raw peer id when that is empty.
        if ("1".equals(session.peerId)) {
            peerName = "密讯小助手";
        } else {
            Contact contact = DatabaseManager.getContactStore().getByPeerId(
                    session.peerId);
            peerName = StringUtils.getDisplayName(contact);
            if (TextUtils.isEmpty(peerName)) {
                peerName = session.peerId;
            }
        }

        holder.setText2(R.id.tv_preview, session.recentMsg);
        holder.setText2(R.id.tv_name, peerName);
        int unreadCount = session.unreadCount;
        // Zero or negative hides the badge, 1 to 99 show the number, and 100 or more show "99+":
        // 42 shows "42", 150 shows "99+".
        if (unreadCount <= 0) {
            holder.setVisible(R.id.tv_unread_count, false);
        } else if (unreadCount < 100) {
            holder.setVisible(R.id.tv_unread_count, true);
            holder.setText2(R.id.tv_unread_count, unreadCount + "");
        } else {
            holder.setVisible(R.id.tv_unread_count, true);
            holder.setText2(R.id.tv_unread_count, "99+");
        }

        if ("1".equals(session.peerId)) {
            holder.setImageResource2(R.id.iv_icon, R.drawable.admin_avatar);
        } else {
            Contact contact = DatabaseManager.getContactStore().getByPeerId(
                    session.peerId);
            if (contact == null) {
                holder.setImageResource2(R.id.iv_icon, R.drawable.default_avatar);
            } else {
                // The avatar comes only from BitmapFileCache keyed by headHash; a miss shows the
                // default avatar without requesting one here.
                String hash = contact.headHash;
                BitmapFileCache headerCache = BitmapFileCache.getInstance();
                Bitmap bitmap = headerCache.loadBitmap(hash);
                if (bitmap == null) {
                    holder.setImageResource2(R.id.iv_icon, R.drawable.default_avatar);
                } else {
                    holder.setImageBitmap2(R.id.iv_icon, bitmap);
                }
            }
        }

        holder.setText2(R.id.tv_time, TimeUtils.formatDate(session.lastTime));
    }

    public void refreshVisibleItems() {
        // Covers the positions on screen: first visible 5 with 8 attached children checks
        // positions 5 to 12. Peers lacking a contact or a cached head are queued, and the queue is
        // flushed once after the loop.
        int firstItemPosition = listView.getFirstVisiblePosition();
        int lastItemPosition = firstItemPosition
                + listView.getChildCount();

        for (; firstItemPosition < lastItemPosition; firstItemPosition++) {
            Conversation session = (Conversation) getItem(firstItemPosition);
            Logger.verbose(TAG, "update, peerid = " + session.peerId);
            if (session != null && !"1".equals(session.peerId)) {
                Contact contact = DatabaseManager.getContactStore()
                        .getByPeerId(session.peerId);
                if (contact == null) {
                    PendingHeads.addPendingHead(session.peerId);
                } else {
                    String headHash = contact.headHash;
                    if (BitmapFileCache.getInstance()
                            .get(headHash) == null) {
                        PendingHeads.addPendingHead(session.peerId);
                    }
                }
            }
        }

        PendingHeads.flushPendingHeads();
    }

    public void refreshItem(String item) {
        Logger.verbose(TAG, "peerid = " + item);

        // Scans only attached row views, so a peer whose row is off screen is not rebound; the
        // loop stops at the first match.
        int nChilds = listView.getChildCount();
        for (int i = 0; i < nChilds; i++) {
            View view = listView.getChildAt(i);
            if (view != null) {
                Object holder = view.getTag();
                if (holder != null && holder instanceof ViewHolder) {
                    ViewHolder vHolder = (ViewHolder) view.getTag();
                    Conversation session = (Conversation) vHolder
                            .findView(R.id.rl_parent).getTag();

                    if (session != null && item.equals(session.peerId)) {
                        bindSession(vHolder, session);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void bindView(ViewHolder holder, Object data) {
        Conversation session = ((Conversation) data);
        bindSession(holder, session);
    }

    public void bindSession(ViewHolder holder, Conversation session) {
        // The tag must be set first, because bindItemView reads the session back from it.
        holder.setTag2(R.id.rl_parent, session);

        bindItemView(holder);
    }
}
