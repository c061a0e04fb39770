/*
 * Binds the browser model's entry list to list rows: the row count and row content come straight
 * from the activity's fileList.files vector, so the list shows whatever the model last populated.
 * Each row shows a folder or file icon, the name, the date and, for files only, a size, and reuses
 * its child views through a ViewHolder kept as the row's tag.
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

class FileBrowserAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	final FileBrowserActivity browserActivity;

	public FileBrowserAdapter(FileBrowserActivity browserActivity,
			Context ctx) {
		this.browserActivity = browserActivity;
		this.inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return this.browserActivity.fileList.files.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated and their child views cached in a ViewHolder tag; recycled rows
		// take the holder back from the tag instead of repeating findViewById.
		if (convertView == null) {
			holder = new ViewHolder(browserActivity);
			convertView = this.inflater.inflate(R.layout.file_browser_list_item,
					null);
			holder.iconView = ((ImageView) convertView
					.findViewById(R.id.iv_icon));
			holder.nameView = ((TextView) convertView.findViewById(R.id.tv_name));
			holder.dateView = ((TextView) convertView.findViewById(R.id.tv_date));
			holder.sizeView = ((TextView) convertView.findViewById(R.id.tv_size));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FileItem entry = (FileItem) this.browserActivity.fileList.files
				.elementAt(position);
		// directory entries (and "..") are folders
		if ("DIR".equals(entry.getType())) {
			holder.iconView.setBackgroundResource(R.drawable.folder);
			holder.sizeView.setVisibility(4);
		} else {
			holder.iconView.setBackgroundResource(R.drawable.file);
			holder.sizeView.setVisibility(0);
		}
		holder.nameView.setText(entry.getName());
		holder.dateView.setText(entry.getDate());
		holder.sizeView.setText(entry.getSize());
		return convertView;
	}
}
