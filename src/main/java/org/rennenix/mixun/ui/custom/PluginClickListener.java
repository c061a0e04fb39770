/*
 * Opens the plugin that PluginGridAdapter stored in the tapped icon's tag, handing it the panel's
 * activity first, then collapses the panels.
 */
package org.rennenix.mixun.ui.custom;

import android.view.View;

import org.rennenix.mixun.plugin.PluginBase;
import org.rennenix.mixun.util.Logger;

class PluginClickListener implements View.OnClickListener {

    final PluginGridAdapter adapter;
    
    PluginClickListener(PluginGridAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onClick(View v) {
        PluginBase plugin = (PluginBase) v.getTag();
        plugin.setActivity(adapter.panel.getActivity());
        plugin.open();
        adapter.panel.hidePanels();
        Logger.info(ChatPanel.TAG, "current plugin: " + plugin.getTitle());
    }

}
