/*
 * Supplies one page of the plugin grid, with items taken from PluginManager at index page * 6 +
 * position. Each cell is inflated once and then reused through a PluginViewHolder kept in its tag.
 * Taps on an icon go to a PluginClickListener holding this adapter, which reaches the panel
 * through it.
 */
package org.rennenix.mixun.ui.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.plugin2.PluginManager;
import org.rennenix.mixun.plugin.PluginBase;

/**
 * adapter for type grid view
 */
class PluginGridAdapter extends BaseAdapter {

    final ChatPanel panel;
    
    private Context context;
    
    private int page;
    
    public PluginGridAdapter(ChatPanel panel, Context context, int page) {
        this.panel = panel;
        this.context = context;
        this.page = page;
    }

    @Override
    public int getCount() {
        // Pages before the last show 6 cells. The last page shows pluginCount cells in full-screen
        // mode, transparent or not, and pluginCount - 1 otherwise.
        return page >= panel.typePageCount - 1 ? 
                (panel.fullScreen ? (panel.transparent ? panel.pluginCount : panel.pluginCount)
                        : panel.pluginCount - 1)
                        : 6;
    }

    @Override
    public Object getItem(int position) {
        // For example, page 1, position 2 reads entry 8.
        return PluginManager.getInstance().getEmoticon(page * 6 + position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        PluginViewHolder viewHolder;
        
        PluginBase plugin = (PluginBase) getItem(position);
        
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.public_widget_chat_type_grid_item, null);
            viewHolder = new PluginViewHolder(panel);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PluginViewHolder) convertView.getTag();
        }
        
        // When no plugin is returned for that index, the cell keeps its inflated or previously
        // bound content.
        if (plugin != null) {
            viewHolder.icon.setImageDrawable(panel.getResources()
                    .getDrawable(plugin.getIconRes()));
            viewHolder.name.setText(plugin.getTitle());
            // The plugin rides in the icon's tag so the click listener can find it without knowing
            // the position.
            viewHolder.icon.setTag(plugin);
            viewHolder.icon.setOnClickListener(new PluginClickListener(this));
        }
        return convertView;
    }
    
}
