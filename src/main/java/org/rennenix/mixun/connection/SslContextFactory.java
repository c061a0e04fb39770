/*
 * Builds a new TLS SSLContext on every call, caching up to 5 client sessions. It uses the trust
 * managers from TrustManagers and passes null for key managers and the random source, leaving
 * those to provider defaults. The static field keeps only the most recently built context.
 */
package org.rennenix.mixun.connection;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * 安全认证 
 */
public class SslContextFactory {
    private static SSLContext sslContext = null;
    public static SSLContext createSslContext() throws KeyManagementException {
        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        sslContext.getClientSessionContext().setSessionCacheSize(5);
        sslContext.init(null, TrustManagers.getTrustManagers(), null);
        return sslContext;
    }
}
