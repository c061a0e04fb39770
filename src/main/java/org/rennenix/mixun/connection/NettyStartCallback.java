/*
 * Handles the netty thread's only message, 0, by running runNettyTask(), which keeps this thread
 * busy until the connection closes.
 */
package org.rennenix.mixun.connection;

import android.os.Handler;
import android.os.Message;

import org.rennenix.mixun.util.Logger;

/**
 * Netty启动
 */
class NettyStartCallback implements Handler.Callback {
	
	final ConnectionManager manager;

	NettyStartCallback(ConnectionManager manager) {
		this.manager = manager;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		case 0:
			Logger.verbose(ConnectionManager.tag, "netty start...");
			manager.runNettyTask();
			break;
		}
		return false;
	}
	
}
