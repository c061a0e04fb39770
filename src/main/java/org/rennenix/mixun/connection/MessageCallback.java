/*
 * Runs on the message thread and handles each code posted to the manager. Code 1 records a
 * heartbeat and arms a 35 s timeout (2). Code 2 rechecks the network when no newer heartbeat came.
 * Code 3 starts a fresh connection, or sends 4 when there is no session. Code 4 logs out. Code 5
 * is the network check, which reschedules itself every 5 or 30 s.
 */
package org.rennenix.mixun.connection;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.util.DeviceUtils;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.NetworkChecker;

/**
 * 消息线程回调
 */
class MessageCallback implements Handler.Callback {
	
	final ConnectionManager manager;

	MessageCallback(ConnectionManager manager) {
		this.manager = manager;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		// Code 1 is sent by NettyResponseHandler for each "k" chunk. The timeout carries the new
		// seq; for example, seq 4 is armed, then the next heartbeat cancels it and arms seq 5.
		case 1:
			manager.messageHandler.removeMessages(2);
			AppState.getInstance().goOnline();
			AppState.getInstance().setSdkReady(true);
			++manager.heartbeatSeq;
			manager.lastReceiveTime = System.currentTimeMillis();
			Message send = manager.messageHandler.obtainMessage(2, manager.heartbeatSeq);
			manager.messageHandler.sendMessageDelayed(send, 35000L);
			break;
		case 2:
			// 未按时收到heartbeat则检查网络
			Long seq = (Long)(msg.obj);
			// Fires only if no heartbeat arrived and runNettyTask did not reset the counter since
			// this timeout was armed.
			if(seq == manager.heartbeatSeq) {
				Logger.error(ConnectionManager.tag, "not receive heart beat in 30's, check the network...");
				ConnectionManager.sendMessage(5);
			}
			break;
		case 3:
			Logger.info(ConnectionManager.tag, "mixun server is reachable...");
			AppState.getInstance().setSdkReady(true);
			// The old channel is closed first, so the netty thread's blocking connect ends before
			// a new one is queued.
			if(false == manager.isSessionEmpty()) {
				manager.disconnect();
				manager.nettyHandler.sendEmptyMessage(0);
			} else {
				ConnectionManager.sendMessage(4);
			}
			break;
		case 4:
			Log.e(ConnectionManager.tag, "netty, session time out...");
			AppController.logoutAndRedirect("timeout");
			break;
		case 5:
			// Removed because this case always reschedules itself, except on the reachable branch.
			manager.messageHandler.removeMessages(5);
			if(NetworkChecker.isAnyNetworkConnected(manager.context)) {
				if(NetworkChecker.isInternetReachable()) {
					// Breaks without rescheduling; runNettyTask posts 5 again after its connection
					// ends.
					ConnectionManager.sendMessage(3);
					break;
				} else {
					Logger.verbose(ConnectionManager.tag, "network is not good...");
					long diff = System.currentTimeMillis() - manager.lastReceiveTime;
					// Integer seconds, so 90999 ms gives 90 and stays online; it takes at least 91
					// s to go offline.
					if(diff / 1000 > 90) {
						Logger.error(ConnectionManager.tag, "over 90's not received data package, offline...");
						AppState.getInstance().goOffline();
					}
				}
			} else {
				Logger.verbose(ConnectionManager.tag, "network is not available...");
				AppState.getInstance().goOffline();
			}
			
			// 每隔30s或者5s检测网络, 如果在App可前端 
			if(DeviceUtils.isAppForeground(manager.context)) {
				Logger.verbose(ConnectionManager.tag, "check network every 5 seconds");
				manager.messageHandler.sendEmptyMessageDelayed(5, 5000);
			} else {
				Logger.verbose(ConnectionManager.tag, "check network every 30 seconds");
				manager.messageHandler.sendEmptyMessageDelayed(5, 30000);
			}
			break;
		}
		// Returning false lets Handler also call its own handleMessage.
		return false;
	}
	
}
