/*
 * Row click handler. It gets the holder from the clicked view's tag, parses and logs the size,
 * then passes the raw string value on if the adapter has a listener.
 */
package org.rennenix.mixun.ui.setting;

import android.view.View;

import org.rennenix.mixun.util.Logger;

final class FontSizeClickListener implements View.OnClickListener {
    final FontSizeAdapter adapter;
    FontSizeClickListener(FontSizeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        FontSizeViewHolder holder = (FontSizeViewHolder) v.getTag();
        // The value is parsed only for the log line, but a non-numeric value still throws here
        // before the listener is reached.
        int fontSize = Integer.parseInt(holder.value);
        Logger.info("xyz", "fontSize: " + holder.nameView.getText().toString() + " " + fontSize);
        if (adapter.listener != null) {
            adapter.listener.onValueSelected(holder.value);
        }
    }
}
