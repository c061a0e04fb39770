/*
 * Keeps a list row's icon and three text views so CertFileAdapter can skip findViewById on
 * recycled rows.
 */
package org.rennenix.mixun.ui.filebrowser;

import android.widget.ImageView;
import android.widget.TextView;

class CertViewHolder {

	final CertFileBrowserActivity activity;
	
	CertViewHolder(final CertFileBrowserActivity activity){
		this.activity = activity;
	}
	
	public ImageView icon;
	public TextView nameView;
	public TextView dateView;
	public TextView sizeView;
	
}
