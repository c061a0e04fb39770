/*
 * Fills one page of the emoji grid: 20 faces followed by a delete key. Each cell's image is found
 * by resource name from the global face index page * 20 + position.
 */
package org.rennenix.mixun.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import org.rennenix.mixun.R;

/**
 * adapter for face grid
 */
class FaceGridAdapter extends BaseAdapter {

    final ChatPanel panel;
    
    private Context context;

    private int page;

    public FaceGridAdapter(ChatPanel panel, Context context, int page) {
        this.panel = panel;
        this.context = context;
        this.page = page;
    }

    @Override
    public int getCount() {
        // 20 faces plus the delete key at position 20.
        return 21;
    }

    @Override
    public Object getItem(int position) {
        return page * 20 + position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.public_widget_chat_face_grid_item, null);
        }
        int index = page * 20 + position;
        // Builds a qualified name such as package:drawable/smiley_45 (page 2, position 5),
        // resolved at runtime by getIdentifier.
        String s = context.getPackageName() + ":drawable/smiley_" + index;
        int imageResourceId = context.getResources().getIdentifier(s, null, null);
        // the last item of each page is the delete key
        if (index == 20 * (page + 1)) {
            imageResourceId = R.drawable.face_keyitem_delete;
        }
        Drawable drawable = context.getResources().getDrawable(imageResourceId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ((ImageView) view).setImageDrawable(drawable);
        return view;
    }

}
