package org.rennenix.mixun.connection;

/**
 * 长连接状态
 */
public class ConnectionState {

	/**
	 * 长连接请求是否已发出
	 */
	public static boolean connected = false;

	/**
	 * 本地时间与服务器时间之差(毫秒), 由ConnectionManager.fetchServerTime设置
	 */
	public static long serverTimeOffset = 0;

}
