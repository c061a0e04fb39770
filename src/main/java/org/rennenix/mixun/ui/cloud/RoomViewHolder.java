/*
 * Caches one room row's child views, so RoomPickAdapter looks them up once per inflated row and
 * reuses them when the row is recycled.
 */
package org.rennenix.mixun.ui.cloud;

import android.widget.RelativeLayout;
import android.widget.TextView;

import org.rennenix.mixun.ui.widget.CircleImageView;

class RoomViewHolder {
	final RoomPickAdapter 	adapter;
	RelativeLayout 		parentLayout;
	CircleImageView 	iconView;
	TextView 			nameView;
	TextView 			previewView;
	TextView 			timeView;
	
	RoomViewHolder(RoomPickAdapter adapter) {
		this.adapter = adapter;
	}
}
