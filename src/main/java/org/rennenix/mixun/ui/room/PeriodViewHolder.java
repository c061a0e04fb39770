/*
 * Holds one period row's text and icon views and its period string, which starts empty and is read
 * by PeriodClickListener.
 */
package org.rennenix.mixun.ui.room;

import android.widget.ImageView;
import android.widget.TextView;

final class PeriodViewHolder {
    final MaskPeriodAdapter adapter;
    TextView textView;
    ImageView iconView;
    String period;

    PeriodViewHolder(MaskPeriodAdapter adapter) {
        this.adapter = adapter;
        period = "";
    }
}
