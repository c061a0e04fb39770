/*
 * Base for an emoticon set. Subclasses fill two mirror maps through addEntry and resolve drawables
 * in getResourceId. attach stores the Context that getContext later returns.
 */
package org.rennenix.mixun.plugin.emoticon;

import android.content.Context;

import java.util.HashMap;

import org.rennenix.mixun.plugin2.PluginHost;

public abstract class BaseEmoticon implements PluginHost{

    public final HashMap idToName = new HashMap();
    public final HashMap nameToId = new HashMap();
    protected Context context;
    
    public abstract int getResourceId(int id);
    
    public int getIdByName(String name) {
        Integer id = (Integer) this.nameToId.get(name);
        // An unknown name gives -1 instead of null.
        return ((id == null) ? -1 : id.intValue());
    }
    
    public void addEntry(int id, String name) {
        // Adding an existing id or name again overwrites that key's entry in the matching map.
        this.idToName.put(id, name);
        this.nameToId.put(name, id);
    }

    public void attach(Context ctx) {
        this.context = ctx;
    }
    
    public String getName(int id) {
        return (String) this.idToName.get(id);
    }
    public Context getContext(){
        return this.context;
    }
}
