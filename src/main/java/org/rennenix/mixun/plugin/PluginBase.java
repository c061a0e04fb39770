package org.rennenix.mixun.plugin;

import android.app.Activity;
import android.content.Context;

import org.rennenix.mixun.chat.PluginHost;

public abstract class PluginBase implements PluginHost {
	
	private Activity activity;
	protected Context context;
	
	public PluginBase() {
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void setContext(Context context) {
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}
	
	public Activity getActivity() {
		return this.activity;
	}
	
}
