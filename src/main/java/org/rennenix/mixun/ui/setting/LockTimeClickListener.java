/*
 * Row click handler. It gets the holder from the view's tag, parses and logs the lock time, then
 * passes the raw value string on if the adapter has a listener.
 */
package org.rennenix.mixun.ui.setting;

import android.view.View;

import org.rennenix.mixun.util.Logger;

final class LockTimeClickListener implements View.OnClickListener {
    final LockTimeAdapter adapter;
    LockTimeClickListener(LockTimeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        LockTimeViewHolder holder = (LockTimeViewHolder) v.getTag();
        // The value is parsed only for logging, but a non-numeric value throws here before the
        // listener runs.
        int lockTime = Integer.parseInt(holder.value);
        Logger.info("xyz", "lockTime: " + holder.nameView.getText().toString() + " " + lockTime);
        if (adapter.listener != null) {
            adapter.listener.onValueSelected(holder.value);
        }
    }
}
