/*
 * Holds the four child views of one file-browser row so a recycled row skips repeated findViewById
 * lookups.
 */
package org.rennenix.mixun.ui.filebrowser;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	public ImageView iconView;
	public TextView nameView;
	public TextView dateView;
	public TextView sizeView;
	final FileBrowserActivity activity;

	ViewHolder(FileBrowserActivity activity) {
		this.activity = activity;
	}
}
