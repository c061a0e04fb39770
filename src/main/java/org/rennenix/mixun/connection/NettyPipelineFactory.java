/*
 * Builds a fresh pipeline for each push-connection channel. When ssl is set, a client-mode
 * SslHandler comes first, followed by HttpClientCodec, HttpContentDecompressor and
 * NettyResponseHandler. Inbound bytes are therefore decrypted, parsed as HTTP and inflated before
 * they are handled.
 */
package org.rennenix.mixun.connection;

import javax.net.ssl.SSLEngine;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.http.HttpClientCodec;
import org.jboss.netty.handler.codec.http.HttpContentDecompressor;
import org.jboss.netty.handler.ssl.SslHandler;

/**
 * 长连接的Netty管道: https时加SSL, 然后HTTP编解码、gzip解压和消息处理
 */
public class NettyPipelineFactory implements ChannelPipelineFactory {

	private final boolean ssl;

	public NettyPipelineFactory(ConnectionManager manager, boolean ssl) {
		this.ssl = ssl;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = Channels.pipeline();
		if (ssl) {
			// A new engine is made per pipeline, since an SSLEngine carries the state of one
			// connection. Client mode makes it start the handshake as the client.
			SSLEngine engine = SslContextFactory.createSslContext().createSSLEngine();
			engine.setUseClientMode(true);
			pipeline.addLast("ssl", new SslHandler(engine));
		}
		pipeline.addLast("codec", new HttpClientCodec());
		// 请求头为 Accept-Encoding: gzip
		pipeline.addLast("inflater", new HttpContentDecompressor());
		pipeline.addLast("handler", new NettyResponseHandler());
		return pipeline;
	}

}
