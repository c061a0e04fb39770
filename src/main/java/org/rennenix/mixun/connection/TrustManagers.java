/*
 * Acts as a TrustManagerFactory backend that always hands out the same ConnectionTrustManager.
 * Both engineInit overloads ignore their key store or parameters. getTrustManagers and
 * engineGetTrustManagers return a new one-element array on each call, wrapping that single
 * instance.
 */
package org.rennenix.mixun.connection;

import java.security.KeyStore;

import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactorySpi;

public class TrustManagers extends TrustManagerFactorySpi {
    
    protected static final String tag = TrustManagers.class.getSimpleName();
    
    /**
     * Created once at class load and placed in every array returned.
     */
    private static final TrustManager trustManager = new ConnectionTrustManager();
    
    public static TrustManager[] getTrustManagers() {
        return new TrustManager[] { trustManager };
    }
    
    @Override
    protected void engineInit(KeyStore ks) {
    }
    
    @Override
    protected void engineInit(ManagerFactoryParameters spec) {
    }
    
    @Override
    protected TrustManager[] engineGetTrustManagers() {
        return getTrustManagers();
    }
}
