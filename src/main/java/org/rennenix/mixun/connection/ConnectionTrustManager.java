/*
 * An X509TrustManager for the push connection that hands both client and server certificate checks
 * to the manager returned by TrustAllManager.platformManager(). Any CertificateException from it
 * propagates to the handshake. getAcceptedIssuers returns an empty array.
 */
package org.rennenix.mixun.connection;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.rennenix.mixun.api.http.TrustAllManager;

/**
 * Trust manager of the push connection: checks certificates against the platform's trusted ones.
 */
class ConnectionTrustManager implements X509TrustManager {

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        TrustAllManager.platformManager().checkClientTrusted(chain, authType);
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        TrustAllManager.platformManager().checkServerTrusted(chain, authType);
    }

    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
