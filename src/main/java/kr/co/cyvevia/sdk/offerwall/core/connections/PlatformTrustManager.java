/*
 * Forwards each X509TrustManager call to the platform's default trust manager, which is built once
 * for each instance.
 */
package kr.co.cyvevia.sdk.offerwall.core.connections;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Each check and the accepted-issuer list are handed to the platform's default trust manager, so
 * only chains the device trusts pass.
 */
public class PlatformTrustManager implements X509TrustManager {

    /**
     * Built during construction, so a failure in platformTrustManager() makes the constructor
     * throw.
     */
    private final X509TrustManager platformTrustManager = platformTrustManager();

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String s) throws CertificateException {
        platformTrustManager.checkClientTrusted(chain, s);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String s) throws CertificateException {
        platformTrustManager.checkServerTrusted(chain, s);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }

    /**
     * Casts the first manager the factory returns, assuming it is an X509TrustManager; any other
     * type throws ClassCastException. A GeneralSecurityException is rethrown unchecked as
     * IllegalStateException.
     */
    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore selects the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);
            return (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
