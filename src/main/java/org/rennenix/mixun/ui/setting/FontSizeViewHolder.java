/*
 * Caches a font-size row's views and its value string; value starts empty and getView sets it on
 * every bind.
 */
package org.rennenix.mixun.ui.setting;

import android.widget.ImageView;
import android.widget.TextView;

final class FontSizeViewHolder {
    final FontSizeAdapter adapter;
    TextView nameView;
    ImageView iconView;
    String value;

    FontSizeViewHolder(FontSizeAdapter adapter) {
        this.adapter = adapter;
        value = "";
    }
}
