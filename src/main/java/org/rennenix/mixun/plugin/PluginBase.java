/*
 * Adapts a plugin to PluginHost: getDescription and getResourceId forward to the subclass's
 * getTitle and getIconRes, and getData returns null because the plugin's work happens in open. The
 * host supplies a context through attach and an activity through setActivity; the shown subclasses
 * use the context for their title and the activity in open.
 */
package org.rennenix.mixun.plugin;

import android.app.Activity;
import android.content.Context;

import org.rennenix.mixun.plugin2.PluginHost;

public abstract class PluginBase implements PluginHost {
	
	private Activity activity;
	protected Context context;
	
	public PluginBase() {
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void attach(Context context) {
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}
	
	public Activity getActivity() {
		return this.activity;
	}
	
	public abstract String getTitle();
	
	public abstract int getIconRes();
	
	/**
	 * 打开插件(启动对应的页面)
	 */
	public abstract Object open();
	
	@Override
	public String getDescription() {
		return getTitle();
	}
	
	@Override
	public int getResourceId() {
		return getIconRes();
	}
	
	/**
	 * 插件不带数据, 通过open()执行
	 */
	@Override
	public Object getData() {
		return null;
	}
	
}
