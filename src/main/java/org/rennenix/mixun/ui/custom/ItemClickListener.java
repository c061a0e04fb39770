/*
 * Reports a tapped action sheet item with its position and label, then starts the sheet's animated
 * dismiss.
 */
package org.rennenix.mixun.ui.custom;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final ActionSheetDialog dialog;

    ItemClickListener(ActionSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
        // With no listener set, a tap neither reports the item nor closes the sheet.
        if (dialog.listener != null) {
            dialog.listener.onItemSelected(position, (String) dialog.adapter.getItem(position));
            dialog.dismiss();
        }
    }
}
