/*
 * X509 trust manager whose client and server checks both delegate to the platform's default trust
 * manager. That manager is built fresh on each call from the default TrustManagerFactory algorithm
 * and the system trust store.
 */
package org.rennenix.mixun.api.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
    final TrustAllSocketFactory factory;

    TrustAllManager(TrustAllSocketFactory factory) {
        this.factory = factory;
    }

    public void checkClientTrusted(X509Certificate chain[], String authType) throws CertificateException {
        platformManager().checkClientTrusted(chain, authType);
    }

    public void checkServerTrusted(X509Certificate chain[], String authType) throws CertificateException {
        platformManager().checkServerTrusted(chain, authType);
    }

    public static X509TrustManager platformManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            tmf.init((KeyStore) null);
            // Only the first trust manager is used, and the cast assumes it is an
            // X509TrustManager.
            return (X509TrustManager) tmf.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            // Setup failures surface as CertificateException, so callers see the same exception
            // type as for a rejected chain.
            throw new CertificateException(e);
        }
    }

    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
