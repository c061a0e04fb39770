/*
 * List adapter that draws ShareItems. bindView casts each item to ShareItem, and renderItem sets
 * the name and picks the icon from type. Type 1 uses the stored contact's avatar with a default
 * fallback; types 2, 3 and 4 use fixed room drawables.
 */
package org.rennenix.mixun.ui.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ListView;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.ui.custom.ChatListAdapter;
import org.rennenix.mixun.ui.custom.ViewHolder;

/**
 * <p>分享项列表适配器</p>
 */
public class ShareItemAdapter extends ChatListAdapter{
	/**
	 * Set only by the four-argument constructor and null otherwise.
	 */
	public ListView listView;
	
    public ShareItemAdapter(Context context, List items, int layoutId) {
        super(context, items, layoutId);
    }
    
    public ShareItemAdapter(Context context, List items, int layoutId, ListView listView) {
        this(context, items, layoutId);
        this.listView = listView;
    }

    /**
     * 显示分享列表项
     * @param holder
     * @param s
     */
	private void renderItem(ViewHolder holder, ShareItem s) {
		holder.setText2(R.id.tv_name, s.name);
		//设置头像或房间图标
		Bitmap bitmap;
		// Any type outside 1 to 4, such as 0 or -1, leaves the icon as it is.
		switch(s.type){
		case 1:
			// The avatar comes from the stored contact looked up by userId on every bind; no
			// stored contact means the default avatar.
			Contact contact = DatabaseManager.getContactStore().getByPeerId(s.userId);
			if(contact == null){
				holder.setImageResource2(R.id.iv_icon, R.drawable.default_avatar);
    		}else{
				bitmap = BitmapFileCache.getInstance().loadBitmap(contact.headHash);
        		// The default avatar is used when the cache has no bitmap for the hash or the hash
        		// is empty.
        		if(bitmap == null || "".equals(contact.headHash)){
    				holder.setImageResource2(R.id.iv_icon, R.drawable.default_avatar);
        		}else{
                    holder.setImageBitmap2(R.id.iv_icon, bitmap);
        		}
    		}
			break;
		case 2:
			holder.setImageResource2(R.id.iv_icon, R.drawable.room_normal);
			break;
		case 3:
			holder.setImageResource2(R.id.iv_icon, R.drawable.room_mask);
			break;
		case 4:
			holder.setImageResource2(R.id.iv_icon, R.drawable.room_mask_advance);
			break;
		}
	}
	
    @Override
    public void bindView(ViewHolder holder, Object obj) {
        ShareItem s = (ShareItem) obj;
        bind(holder, s);
    }

	public void bind(ViewHolder holder, ShareItem s) {
		renderItem(holder, s);
	}
}
