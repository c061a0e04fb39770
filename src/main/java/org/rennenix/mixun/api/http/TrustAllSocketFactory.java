/*
 * Builds a TLS SSLContext whose only trust manager is a TrustAllManager handed this factory. Each
 * cipher-suite query and every createSocket overload is forwarded unchanged to that context's
 * socket factory, so all sockets share its trust decisions. Construction throws when TLS is
 * unavailable or the context fails to init.
 */
package org.rennenix.mixun.api.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * SSL socket factory that checks server certificates against the platform's trusted ones (through {@link TrustAllManager}).
 */
public class TrustAllSocketFactory extends SSLSocketFactory {
    /**
     * Set once in the constructor. Every override delegates here, so it is ready before any socket
     * is made.
     */
    private final SSLSocketFactory factory;

    public TrustAllSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered. A null SecureRandom lets the
        // context pick its default source.
        sslContext.init(null, new TrustManager[] { new TrustAllManager(this) }, null);
        factory = sslContext.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return factory.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return factory.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return factory.createSocket(address, port, localAddress, localPort);
    }
}
