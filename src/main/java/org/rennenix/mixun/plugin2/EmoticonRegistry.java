/*
 * Keeps an ordered list of PluginHost entries. register skips an entry already present by equals.
 * Otherwise it calls attach with the Context taken from AppState when the registry was built, then
 * init, then appends the entry, so init can already use that Context.
 */
package org.rennenix.mixun.plugin2;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.api.AppState;

/**
 * To maintains all available smileys and emoticons ^^
 */
public abstract class EmoticonRegistry {

    private List emoticons = new LinkedList();
    private Context context = AppState.getInstance().getContext();

    public PluginHost getEmoticon(int index) {
        return (PluginHost) this.emoticons.get(index);
    }

    public void register(PluginHost emoticon) {
        if (!this.emoticons.contains(emoticon)) {
            emoticon.attach(this.context);
            emoticon.init();
            this.emoticons.add(emoticon);
        }
    }

    public List getEmoticons() {
        return this.emoticons;
    }

    public int getCount() {
        return this.emoticons.size();
    }
}
