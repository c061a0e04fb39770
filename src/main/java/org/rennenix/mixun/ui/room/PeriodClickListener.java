/*
 * Forwards a click on a period row to the adapter's periodListener, passing the period string held
 * by the PeriodViewHolder stored as the view's tag.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;

final class PeriodClickListener implements View.OnClickListener {
    final MaskPeriodAdapter adapter;

    PeriodClickListener(MaskPeriodAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        PeriodViewHolder holder = (PeriodViewHolder) v.getTag();
        if (adapter.periodListener != null) {
            adapter.periodListener.onValueSelected(holder.period);
        }
    }
}
