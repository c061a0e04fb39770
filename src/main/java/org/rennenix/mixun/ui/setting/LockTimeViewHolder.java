/*
 * Holds a lock-time row's views and its value string, which starts empty until getView fills it on
 * each bind.
 */
package org.rennenix.mixun.ui.setting;

import android.widget.ImageView;
import android.widget.TextView;

final class LockTimeViewHolder {
    final LockTimeAdapter adapter;
    TextView nameView;
    ImageView iconView;
    String value;

    LockTimeViewHolder(LockTimeAdapter adapter) {
        this.adapter = adapter;
        value = "";
    }
}
