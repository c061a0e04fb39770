/*
 * Feeds the certificate browser's ListView directly from the activity's fileList.files and
 * recycles row views through CertViewHolder tags. The row count and contents always follow the
 * current Vector. Callers therefore only need notifyDataSetChanged after changing or re-sorting
 * it.
 */
package org.rennenix.mixun.ui.filebrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.rennenix.mixun.R;

class CertFileAdapter extends BaseAdapter{

	final CertFileBrowserActivity activity;
	private final LayoutInflater inflater;

	public CertFileAdapter(final CertFileBrowserActivity activity, Context context){
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return activity.fileList.files.size();
	}

	@Override
	public Object getItem(int position) {
		// No item objects are handed out; CertItemClickListener reads fileList.files by position
		// itself.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final CertViewHolder viewHolder;
		// A new row is inflated once and its child views are stored in the holder; a recycled row
		// takes its holder back from the tag.
		if (view == null) {
			// view空则实例化一个viewHolder
			viewHolder = new CertViewHolder(activity);
			view = inflater.inflate(R.layout.file_browser_list_item, null);
			viewHolder.icon = (ImageView) view.findViewById(R.id.iv_icon);
			viewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.dateView = (TextView) view.findViewById(R.id.tv_date);
			viewHolder.sizeView = (TextView) view.findViewById(R.id.tv_size);
			view.setTag(viewHolder);
		} else {
			// view不为空则将其作为viewholder
			viewHolder = (CertViewHolder) view.getTag();
		}

		// All text is set on every call, because a recycled row still shows its previous entry.
		final FileItem item = (FileItem) activity.fileList.files.elementAt(position);

		// Directory entries (and "..") get the folder icon, with the size hidden but still taking
		// space (INVISIBLE). Files get the file icon and a visible size.
		if ("DIR".equals(item.getType())) {
			viewHolder.icon.setBackgroundResource(R.drawable.folder);
			viewHolder.sizeView.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.icon.setBackgroundResource(R.drawable.file);
			viewHolder.sizeView.setVisibility(View.VISIBLE);
		}

		viewHolder.nameView.setText(item.getName());
		viewHolder.dateView.setText(item.getDate());
		viewHolder.sizeView.setText(item.getSize());

		return view;
	}

}
