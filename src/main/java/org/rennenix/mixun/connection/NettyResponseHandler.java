/*
 * Netty upstream handler that reads the server's streamed HTTP response. A non-chunked response is
 * only logged. A chunked response is read chunk by chunk until the last one. Each chunk that
 * equals "k\n" is a heartbeat passed on as message 1. Other chunks are parsed as JSON: an
 * AnotherLogin status triggers logout (4), and anything else goes to dispatch. Duplicate messages
 * are tracked through AppState.lastError, which holds the last msgid, and AppState.counter, which
 * holds its status: 1 got, 2 saved, 3 acked.
 */
package org.rennenix.mixun.connection;

import android.text.TextUtils;
import android.util.Log;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.task.dispatch.JobDispatcher;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.XmlMapParser;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.http.HttpChunk;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.util.CharsetUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Netty数据响应
 */
public class NettyResponseHandler extends SimpleChannelUpstreamHandler {

	private static final String tag = NettyResponseHandler.class.getSimpleName();
	/**
	 * True between a chunked response header and its last chunk; it decides whether the next
	 * message is cast to HttpResponse or to HttpChunk.
	 */
	private boolean chunked;
	
	/**
	 * 处理消息
	 * @param json
	 */
	private void processMessage(JSONObject json) {
		AppState.counter = 2; // DataDefine.MSGID_STATUS_SAVED;
		// the messages post directly to the work job.
		JobDispatcher.getInstance().post(new MessageUtils(json));
		
		/** 给netty发ack，把消息删掉 */
		boolean result = false;
		try {
			String msgid = json.getString("msgid");
			result = AppController.getConnectionManager().deleteMessage(msgid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (result == true) {
			AppState.counter = 3; // DataDefine.MSGID_STATUS_ACKED;
		}
	}

	/**
	 * 处理响应返回的消息
	 * @param json
	 */
	public void dispatch(JSONObject json) {
		String msgid = null;
		try {
			msgid = json.getString("msgid");
		} catch (JSONException e) {
			// msgid stays null, so the whole message is ignored below.
			Logger.error(tag, "the msgid is empty...");
		}
		if(!TextUtils.isEmpty(msgid)) {
			// handle the message by different status
			if (msgid.equals(AppState.lastError)) {
				switch (AppState.counter) {
				case 1: // DataDefine.MSGID_STATUS_GOT:
					Logger.debug(tag, "DataDefine.MSGID_STATUS_GOT");
					processMessage(json);
					break;

				case 2: // DataDefine.MSGID_STATUS_SAVED:
					Logger.debug(tag, "DataDefine.MSGID_STATUS_SAVED");
					boolean result = AppController.getConnectionManager().deleteMessage(msgid);
					if (result == true) {
						AppState.counter = 3; // DataDefine.MSGID_STATUS_ACKED;
					}
					break;

				case 3: // DataDefine.MSGID_STATUS_ACKED:
					Logger.debug(tag, "DataDefine.MSGID_STATUS_ACKED");
					break;

				default:
					break;
				}
			} else {
				AppState.lastError = msgid;
				AppState.counter = 1; // DataDefine.MSGID_STATUS_GOT;
				processMessage(json);
			}
		}
	}
	
	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e)
			throws Exception {
		Logger.warn(tag, "channel closed...");
		super.channelClosed(ctx, e);
	}
	
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		e.getCause().printStackTrace();
	}
	
	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
		// The first message of a response is an HttpResponse; after a chunked header, each message
		// is an HttpChunk until the last one.
		if (!chunked) {
			HttpResponse response = (HttpResponse) e.getMessage();
			if (response.isChunked()) {
				chunked = true;
				Logger.debug(tag, "CHUNKED CONTENT {");
			} else {
				ChannelBuffer content = response.getContent();
				// A non-chunked body is only logged, never dispatched.
				if (content.readable()) {
					Logger.debug(tag, "CONTENT {");
					Logger.debug(tag, "content = " + content.toString(CharsetUtil.UTF_8));
					Logger.debug(tag, "} END OF CONTENT");
				}
			}
		} else {
			HttpChunk chunk = (HttpChunk) e.getMessage();
			if (chunk.isLast()) {
				chunked = false;
				Logger.debug(tag, "} END OF CHUNKED CONTENT");
			} else {
				// 解析数据
				String content = chunk.getContent().toString(CharsetUtil.UTF_8);
				// Only an exact "k\n" counts as a heartbeat.
				if(content.equals("k\n")) {
					// 接收消息成功返回ｋ
					Log.v(tag, "k, tid=" + Thread.currentThread().getId());
					ConnectionManager.sendMessage(1);
				} else {
					try {
						// 解析数据
						JSONObject json = new JSONObject(content);
						if(json != null) {
							Logger.verbose(tag, "content = " + json);
							// 判断账号是否在其他地方登录了
							if("CometStatus".equals(json.getString("type")) 
									&& "AnotherLogin".equals(json.getString("result"))) {
								ConnectionManager.sendMessage(4);
							} else {
								dispatch(json);
							}
						}
					} catch(Exception ex) {
						Logger.error(tag,"the msg is not a json object...");
						Logger.error(tag, "content = " + content);
						
						// Falls back to reading a msgid as XML; with none found, "-1" is deleted
						// instead.
						String msgId = null;
						try {
							msgId = XmlMapParser.parseValue(content, "msgid");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						
						// 删除ｍｓｇＩｄ
						boolean result = false;
						if (!TextUtils.isEmpty(msgId)) {
							result = AppController.getConnectionManager().deleteMessage(msgId);
						} else {
							result = AppController.getConnectionManager().deleteMessage("-1");
							Logger.debug(tag, "delete msg, msgid = -1, result = " + result);
						}

						// After a successful delete the status is marked acked, whichever message
						// it was for.
						if (result == true) {
							AppState.counter = 3; // DataDefine.MSGID_STATUS_ACKED;
						}
						// Each unparsable chunk is reported with its msgid, content and exception
						// text.
						DatabaseManager.sendReport("Receive message error:\nthe message is not a json\nmsgid = " + msgId + "\nmsg = " + content 
								+ "\nexception = " + ex.getMessage(), msgId);
					}
				}
			}
		}
	}
	
}
