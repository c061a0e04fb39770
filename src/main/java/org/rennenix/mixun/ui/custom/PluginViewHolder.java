/*
 * Caches the icon and name views of one plugin grid cell, and is stored in that cell's tag.
 */
package org.rennenix.mixun.ui.custom;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * view holder for plugin grid item
 */
class PluginViewHolder {
    
    final ChatPanel panel;
    
    ImageView icon;
    TextView name;
    
    PluginViewHolder(ChatPanel panel) {
        this.panel = panel;
    }
    
}
