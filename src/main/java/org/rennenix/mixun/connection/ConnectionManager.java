/*
 * Keeps one long-lived streaming HTTP connection to the message server, using two Android
 * HandlerThreads. The message thread runs MessageCallback, which handles network checks, heartbeat
 * timeouts and session expiry. The netty thread runs NettyStartCallback, which makes the blocking
 * connect. start() creates both threads when either handler is missing, then posts message 5. Once
 * the server is reachable, message 5 leads to message 3, which posts 0 to the netty thread. There
 * runNettyTask fetches the server time, connects, blocks until the channel closes, and posts 5
 * again, so the cycle repeats. heartbeatSeq and lastReceiveTime are plain fields written from both
 * threads.
 */
package org.rennenix.mixun.connection;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Pair;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.api.http.HttpClient;
import org.rennenix.mixun.api.http.ServerAddress;
import org.rennenix.mixun.crash.ReportException;
import org.rennenix.mixun.crypto.MessageCrypto;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.XmlMapParser;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpVersion;

/**
 * 连接管理
 */
public class ConnectionManager {

	/**
	 * Log tag, also used by MessageCallback and NettyStartCallback.
	 */
	protected static final String tag = ConnectionManager.class.getSimpleName();
	
	/**
	 * Taken from AppState on first getInstance(); MessageCallback passes it to NetworkChecker and
	 * DeviceUtils.
	 */
	Context context;
	// message handler 
	Handler messageHandler;
	/**
	 * Null whenever stopped; stop() quits it and clears messageHandler with it.
	 */
	private HandlerThread messageThread;
	
	// netty handler
	Handler nettyHandler;
	private HandlerThread nettyThread;
	
	private ClientBootstrap bootstrap;
	/**
	 * Kept as a field so disconnect(), called from the message thread, can cancel and close the
	 * channel that connect() is blocked on.
	 */
	private ChannelFuture connectFuture;
	
	// heartbeat seq
	long heartbeatSeq = 0;
	/**
	 * Set by start() and by every heartbeat (message 1); message 5 goes offline when the internet
	 * is unreachable and this is over 90 s old.
	 */
	long lastReceiveTime = 0;

	/**
	 * Package-private, so the single instance comes from InstanceHolder.
	 */
	ConnectionManager() {
		this.context = AppState.getInstance().getContext();
	}
	
	/**
	 * The instance is created when InstanceHolder is first loaded, so every caller shares one
	 * manager.
	 */
	public static ConnectionManager getInstance() {  
		return InstanceHolder.instance;  
    }
	
	/**
	 * 发送消息 
	 * @param what
	 */
	public static void sendMessage(int what) {
		// Removing first leaves at most one queued message per code, so repeated sendMessage(5)
		// calls collapse into one check; does nothing while stopped.
		if(getInstance().messageHandler != null) {
			getInstance().messageHandler.removeMessages(what);
			getInstance().messageHandler.sendEmptyMessage(what);
		}
	}
	
	/**
	 * 发送消息 
	 * @param what
	 * @param delayMillis
	 */
	public static void sendMessageDelayed(int what, long delayMillis) {
		// Replaces any pending message with the same code, so the delay restarts from now.
		if(getInstance().messageHandler != null) {
			getInstance().messageHandler.removeMessages(what);
			getInstance().messageHandler.sendEmptyMessageDelayed(what, delayMillis);
		}
	}
	
	/**
	 * 是否已经运行
	 */
	public static boolean isRunning() {
		// True only when both handlers exist; stop() nulls each one.
		return getInstance().messageHandler != null && getInstance().nettyHandler != null;
	}
	
	/**
	 * 开始 
	 */
	public static void start() {
		// If either handler is missing, both threads are rebuilt; stop() first quits any leftover
		// thread and closes any open channel.
		if(getInstance().messageHandler == null 
				|| getInstance().nettyHandler == null) {
			Logger.debug(tag, "close netty and init threads...");
			ConnectionManager.stop();
			
			getInstance().initMessageThread();
			getInstance().initNettyThread();
			
			// Starts the 90 s offline window from now rather than from an old value.
			getInstance().lastReceiveTime = System.currentTimeMillis();
		}
		// Posted even when already running, which triggers an immediate network check.
		ConnectionManager.sendMessage(5);
	}
	
	/**
	 * 停止
	 */
	public static void stop() {
		// Each thread is quit only if alive; its handler is nulled with it, which turns
		// sendMessage into a no-op.
		HandlerThread thread = getInstance().messageThread;
		if(thread != null && thread.isAlive()) {
			thread.quit();
			getInstance().messageThread = null;
			getInstance().messageHandler = null;
		}
		
		thread = getInstance().nettyThread;
		if(thread != null && thread.isAlive()) {
			thread.quit();
			getInstance().nettyThread = null;
			getInstance().nettyHandler = null;
		}
		
		// Closing the channel also releases connect() if it is waiting on the close future on the
		// netty thread.
		getInstance().disconnect();
	}
	
	/**
	 * 初始化消息线程 
	 */
	private synchronized void initMessageThread() {
		Logger.verbose(tag, "init message thread...");
		if(messageThread == null) {
			messageThread = new HandlerThread("msg_thread");
		}
		messageThread.setPriority(Thread.MIN_PRIORITY);
		messageThread.start();
		messageHandler = new Handler(messageThread.getLooper(), new MessageCallback(this));
	}
	
	/**
	 * 初始化netty线程 
	 */
	private synchronized void initNettyThread() {
		Logger.verbose(tag, "init netty thread...");
		if (nettyThread == null) {
			nettyThread = new HandlerThread("netty_thread");
		}
		nettyThread.setPriority(Thread.MIN_PRIORITY);
		nettyThread.start();
		nettyHandler = new Handler(nettyThread.getLooper(), new NettyStartCallback(this));
	}
	
	/**
	 * 连接 
	 * @throws URISyntaxException
	 */
	private void connect() throws URISyntaxException {
		if(DatabaseManager.getProfile() != null) {
			URI uri = new URI(ServerAddress.of("https://messages.example/v2/getmessage/" + DatabaseManager.getUserId()));
			// A missing scheme counts as http and a missing host as localhost.
			String scheme = uri.getScheme() == null? "http" : uri.getScheme();
			String host = uri.getHost() == null? "localhost" : uri.getHost();
			int port = uri.getPort();
			if (port == -1) {
				if ("http".equalsIgnoreCase(scheme)) {
					port = 80;
				} else if ("https".equalsIgnoreCase(scheme)) {
					port = 443;
				}
			}
			// Any other scheme returns without connecting; runNettyTask then posts 5 as usual.
			if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
				System.err.println("Only HTTP(S) is supported.");
				return;
			}
			final boolean ssl = "https".equalsIgnoreCase(scheme);
			// A new bootstrap with two cached thread pools is built for each connection;
			// releaseExternalResources() later shuts those pools down.
			bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
					Executors.newCachedThreadPool(), 
						Executors.newCachedThreadPool()));
			bootstrap.setPipelineFactory(new NettyPipelineFactory(this, ssl));
			connectFuture = bootstrap.connect(new InetSocketAddress(host,port));
			// Blocks the netty thread until the connect attempt finishes, whether it succeeds or
			// fails.
			Channel channel = connectFuture.awaitUninterruptibly().getChannel();
			if(connectFuture.isSuccess()) {
				HttpRequest request = new DefaultHttpRequest(
						HttpVersion.HTTP_1_1, HttpMethod.POST, uri.getRawPath());
				request.headers().add("Host", host);
				request.headers().add("Connection", "close");
				request.headers().add("Accept-Encoding", "gzip");
				request.headers().add("Content-Type", "application/x-www-form-urlencoded");
				// The form body carries the nonce and the values returned by sealForRecipients,
				// with the account id as the only key; pair.second.get(0) is the first entry of
				// that list.
				byte[] nonce = MessageCrypto.nextNonce();
				List<byte[]> keys = new ArrayList<byte[]>();
				keys.add(AppController.getConnectionManager().getAccountId().getBytes());
				Pair<String, List<String>> pair = AppController.getConnectionManager().getCrypto().sealForRecipients(
						nonce, keys);
				ChannelBuffer buffer = ChannelBuffers.copiedBuffer(
						"server.nonce=" + new String(nonce)
						+ "&server.key=" + pair.first
						+ "&server.skey=" + pair.second.get(0), Charset.defaultCharset());
				// The length comes from the bytes actually encoded with the default charset, not
				// from the string's character count.
				request.headers().add("Content-Length", buffer.readableBytes());
				request.setContent(buffer);
				
				channel.write(request);
				ConnectionState.connected = true;
				
				Logger.debug(tag, "start block waiting");
				// Blocks until the server or disconnect() closes the channel; meanwhile
				// NettyResponseHandler handles each incoming chunk.
				channel.getCloseFuture().awaitUninterruptibly();
				Logger.debug(tag, "end block waiting");
				
				bootstrap.releaseExternalResources();
			} else {
				// On failure the cause is printed and the pools are released; the caller's finally
				// block still runs.
				Throwable cause = connectFuture.getCause();
				if(cause != null) {
					cause.printStackTrace();
				}
				bootstrap.releaseExternalResources();
			}
		}
	}
	
	/**
	 * 断开连接 
	 */
	final void disconnect() {
		if(connectFuture != null && connectFuture.getChannel() != null) {
			Logger.verbose(tag, "stop netty connection...");
			try {
				connectFuture.cancel();
				connectFuture.getChannel().close().awaitUninterruptibly();
				bootstrap.releaseExternalResources();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs on the netty thread when it receives message 0. If fetchServerTime() returns 0, connect
	 * is skipped and message 5 is posted. Otherwise connect() blocks until the channel closes. The
	 * finally block then resets heartbeatSeq to 0, so a pending timeout carrying, say, seq 3 no
	 * longer matches and is ignored. If the session key is empty, it sends 4 and skips 5.
	 */
	final void runNettyTask() {
		Logger.debug(tag, "thread[name: " + Thread.currentThread().getName() 
			+ ", id: " + Thread.currentThread().getId() + "]");
		
		// 获取服务器时间, 返回0时不连接
		if (fetchServerTime() != 0) {
			try {
				connect();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				heartbeatSeq= 0;
				if(isSessionEmpty()) {
					Logger.warn(tag, "session key is invalid...");
					ConnectionManager.sendMessage(4);
					return;
				}
			}
		}
		ConnectionManager.sendMessage(5);
	}

	/**
	 * 会话是否为空 
	 */
	public boolean isSessionEmpty() {
		String sessionToken = Preferences.getInstance().getSessionKey();
		if (!TextUtils.isEmpty(sessionToken)) {
			return false;
		}
		return true;
	}
	
	/**
	 * 获取服务器时间 
	 */
	public long fetchServerTime() {
		long time = 0;
		try {
			long sTime = System.currentTimeMillis();
			String result = HttpClient.get("/gettime/call.xml");
			String timestamp = XmlMapParser.parseValue(result, "time");
			if (null != timestamp) {
				long t = Long.valueOf(timestamp);
				long eTime = System.currentTimeMillis();
				time = eTime - (eTime - sTime) / 2 - t;
			}
		} catch(ReportException re) {
			Logger.warn(tag, "get server time, timeout...");
			re.printStackTrace();
		} catch (Exception e) {
			Logger.warn(tag, "get server time, error...");
			e.printStackTrace();
		}
		
		if (time != 0) {
			ConnectionState.serverTimeOffset = time;
		}
		
		return time;
	}
	
}
