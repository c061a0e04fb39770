/*
 * ArrayAdapter of strings for the action sheet that gives each row a background by its place in
 * the list. A lone item, the first item, the last item and the ones between each get a different
 * drawable.
 */
package org.rennenix.mixun.ui.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.rennenix.mixun.R;

class MenuAdapter extends ArrayAdapter<String> {
    final ActionSheetDialog dialog;

    MenuAdapter(ActionSheetDialog dialog, Context context, int id) {
        super(context, id);
        this.dialog = dialog;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // The base class builds the row from the layout id passed to the constructor; only the
        // background is changed here.
        View v = super.getView(position, convertView, parent);
        setItemBackground(position, v);
        return v;
    }

    private void setItemBackground(int position, View view) {
        // For example, with three items rows 0, 1 and 2 get top, middle and bottom, and a single
        // item gets the single background.
        final int count = getCount();
        if (count == 1) {
            view.setBackgroundResource(R.drawable.menu_item_single);
            return;
        }

        if (position == 0) {
            view.setBackgroundResource(R.drawable.menu_item_top);
        } else if (position == count - 1) {
            view.setBackgroundResource(R.drawable.menu_item_bottom);
        } else {
            view.setBackgroundResource(R.drawable.menu_item_middle);
        }
    }
}
