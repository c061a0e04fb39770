package org.rennenix.mixun.plugin2;

import android.content.Context;

/**
 * Interface for plugins 
 */
public interface PluginHost {
    public void init();
    public void attach(Context ctx);
    /**
     * return Type of Plugin or Emoticons
     */
    public int getType();
    /**
     * return description of Plugin or Emoticons
     */
    public String getDescription();
    /**
     * return resource id of Plugin or Emoticons
     */
    public int getResourceId();
    /**
     * return Data of Plugin or Emoticons
     */
    public Object getData();
}
