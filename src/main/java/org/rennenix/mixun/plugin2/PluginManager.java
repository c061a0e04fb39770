/*
 * Registry of built-in plugins, shared as one instance through DefaultRegistryHolder. Its
 * constructor registers five plugins.
 */
package org.rennenix.mixun.plugin2;

import org.rennenix.mixun.plugin.CanvasPlugin;
import org.rennenix.mixun.plugin.builtin.ExtensionPlugin;
import org.rennenix.mixun.plugin.FilePlugin;
import org.rennenix.mixun.plugin.PicturePlugin;
import org.rennenix.mixun.plugin.QuestionPlugin;

public class PluginManager extends EmoticonRegistry {
    
    PluginManager() {
        this.registerDefaults();
    }
    
    public static PluginManager getInstance() {
        return DefaultRegistryHolder.INSTANCE;
    }
    
    public void registerDefaults(){
        // The registration order is the order that getEmoticon(index) and getEmoticons return them
        // in.
        this.register( new PicturePlugin() );
        this.register( new FilePlugin() );
        this.register( new CanvasPlugin() );
        this.register( new ExtensionPlugin() );
        this.register( new QuestionPlugin() );
    }
}
