/*
 * Registry of emoticon sets, shared as one instance through SmileyRegistryHolder and seeded with
 * DefaultSmileys on construction. Each lookup walks the sets in registration order and delegates
 * to the first whose getType equals the requested type. If no set matches, the result is -1 or
 * null.
 */
package org.rennenix.mixun.plugin2;

import java.util.List;

import org.rennenix.mixun.plugin.emoticon.BaseEmoticon;
import org.rennenix.mixun.plugin.emoticon.DefaultSmileys;

public class EmojiManager extends EmoticonRegistry {
    
    EmojiManager() {
        this.registerDefaults();
    }
    
    public static EmojiManager getInstance() {
        return SmileyRegistryHolder.INSTANCE;
    }
    
    public int getIdByName(int type, String name) {
        // Every registered entry must be a BaseEmoticon, because each one is cast during the scan.
        for(BaseEmoticon item: (List<BaseEmoticon>) this.getEmoticons()) {
            if( item.getType() == type ) {
                // Returns the first matching set's answer even when it is -1; later sets of the
                // same type are not consulted.
                return item.getIdByName( name );
            }
        }
        return -1;
    }
    
    public String getNameById(int type, int id) {
        for(BaseEmoticon item: (List<BaseEmoticon>) this.getEmoticons()) {
            if( item.getType() == type ) {
                return item.getName(id);
            }
        }
        return null;
    }
    
    public int getResourceId(int type, int id) {
        for(BaseEmoticon item: (List<BaseEmoticon>) this.getEmoticons()) {
            if( item.getType() == type ) {
                return item.getResourceId( id );
            }
        }
        return -1;
    }
    
    public void registerDefaults(){
        this.register( new DefaultSmileys() );
    }
}
