package kr.co.cyvevia.sdk.offerwall.core.connections;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Each check method returns without throwing, and the accepted-issuer list is empty.
 */
public class TrustAllCertsManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String s) {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String s) {

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
