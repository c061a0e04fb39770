/*
 * Binds gallery items into a three-column sticky-header grid. The look of each cell and its
 * listeners depend on GalleryManager's mode. Thumbnails come from BitmapCache when present.
 * Otherwise they are loaded through ImageLoader, but only while the grid is not scrolling;
 * GalleryScrollListener toggles the scrolling flag and calls refreshChildren once the grid stops,
 * so cells left with placeholders start loading then. Header ids come from each item's group id,
 * so items with the same date key share one header.
 */
package org.rennenix.mixun.ui.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.cache.BitmapCache;
import org.rennenix.mixun.ui.custom.ChatListAdapter;
import org.rennenix.mixun.ui.custom.ViewHolder;
import org.rennenix.mixun.util.DisplayUtils;

public class GalleryAdapter extends ChatListAdapter implements
		StickyGridHeadersSimpleAdapter {

	protected static final String TAG = GalleryAdapter.class.getSimpleName();

	private int itemSize;

	public GalleryAdapter(Context context, List<?> items, int mLayout) {
		super(context, items, mLayout);
		// The context must be a GalleryActivity; the click and check listeners reach it through
		// this field.
		activity = (GalleryActivity) context;
		// The cell side is the screen width minus two 3dp gaps, split three ways. At 3 px per dp
		// on a 1080 px screen this gives (1080 - 18) / 3 = 354 px.
		itemSize = (int) ((DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(3.0F) * 2.0F) / 3.0F);
	}

	private View.OnClickListener imageClickListener = new ItemClickListener(this);
	private View.OnLongClickListener imageLongClickListener = new ItemLongClickListener(
			this);
	private CompoundButton.OnCheckedChangeListener checkListener = new ItemCheckListener(this);
	/**
	 * While true, a cache miss shows a placeholder instead of starting a load.
	 */
	private boolean scrolling;
	GalleryActivity activity;

	/**
	 * Rebinds the visible child views.
	 */
	public void refreshChildren(GridView gridView) {
		// Only the currently attached children are rebound. Each holder's position indexes into
		// the adapter's item list.
		int childCount = gridView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = gridView.getChildAt(i);
			Object tag = child.getTag();
			if (tag != null && tag instanceof ViewHolder) {
				ViewHolder holder = (ViewHolder) child.getTag();
				bindItem(holder, (GalleryImage) this.getItems().get(holder.getPosition()));
			}
		}
	}

	@Override
	public void bindView(ViewHolder holder, Object item) {
		bindItem(holder, (GalleryImage) item);
	}

	public void bindItem(ViewHolder holder, GalleryImage item) {
		// Both views are tagged with the item, and the click and check listeners read it back
		// through getTag.
		holder.setTag2(R.id.iv_icon, item);
		holder.setTag2(R.id.cb_choose, item);
		RelativeLayout rlRoot = (RelativeLayout) holder.findView(R.id.rl_root);
		rlRoot.setLayoutParams(new FrameLayout.LayoutParams(itemSize, itemSize));
		// Only DISPLAY hides the checkbox and enables the long press that switches to SHARE; every
		// other mode shows the checkbox and drops the long press.
		if (GalleryManager.getInstance().getMode() == GalleryMode.DISPLAY) {
			holder.setVisibility2(R.id.cb_choose, View.GONE);
			holder.setOnLongClickListener2(R.id.iv_icon,
					imageLongClickListener);
			holder.setOnClickListener2(R.id.iv_icon, imageClickListener);
			holder.setOnCheckedChangeListener2(R.id.cb_choose, (CompoundButton.OnCheckedChangeListener) null);
		} else {
			holder.setVisibility2(R.id.cb_choose, View.VISIBLE);
			holder.setOnLongClickListener2(R.id.iv_icon, (View.OnLongClickListener) null);
			holder.setOnClickListener2(R.id.iv_icon, imageClickListener);
			// The check listener is attached before the state is restored. If that fires it, it
			// passes the state the manager already holds, so select and deselect leave the
			// selection unchanged.
			holder.setOnCheckedChangeListener2(R.id.cb_choose, checkListener);
			holder.setChecked2(R.id.cb_choose,
					GalleryManager.getInstance().isSelected(item));
		}

		// The cache is keyed by file name, the same key ThumbnailAction reads after an async load.
		Bitmap cacheEntry = (Bitmap) BitmapCache.getInstance().get(item.getFileName());
		if (cacheEntry != null) {
			holder.setImageBitmap2(R.id.iv_icon, cacheEntry);
		} else {
			// No load is started mid-scroll; the placeholder is replaced when refreshChildren
			// rebinds after the grid goes idle.
			if (scrolling) {
				holder.setImageResource2(R.id.iv_icon, R.drawable.shape_default_image);
			} else {
				ImageLoader.getInstance().loadThumbnail(item,
						(ImageView) holder.findView(R.id.iv_icon));
			}
		}
	}

	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	@Override
	public long getHeaderId(int position) {
		GalleryImage item = (GalleryImage) this.getItems().get(position);
		// Items with the same date key carry the same group id, so they share one header as long
		// as the sorted list keeps them together.
		return item.getGroupId();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.image_gallery_list_header,
					parent, false);
			holder.headerText = (TextView) convertView
					.findViewById(R.id.tv_header);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		holder.headerText
				.setText(((GalleryImage) this.getItems().get(position))
						.getDateText());
		return convertView;
	}

}
