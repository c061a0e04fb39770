/*
 * Holds one recycled row's child views so ReceiverListAdapter.getView can rebind them without
 * looking them up again.
 */
package org.rennenix.mixun.ui.cloud;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ReceiverViewHolder {
	RelativeLayout parentLayout;
	ImageView avatarView;
	TextView nameView;
	TextView peerIdView;
	CheckBox checkBox;
	final ReceiverListAdapter adapter;

	ReceiverViewHolder(ReceiverListAdapter supElement) {
		adapter = supElement;
	}
}
