/*
 * Builds the Retrofit proxy for ApiService. createApi joins a URL prefix read from resources with
 * the caller's base URL, and adds lenient Gson parsing, RxJava2 call adaptation and an OkHttp
 * client with timeouts, retry and ApiInterceptor. When isHttps is false, installTrustManager gives
 * the client an SSL socket factory built on the platform's default X509 trust manager, plus
 * verifyHostname as its hostname check. Common.context must be set before any of these methods
 * runs, because all three read string resources.
 */
package kr.co.cyvevia.sdk.offerwall.core.connections;

import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.consts.Const;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;
import kr.co.cyvevia.sdk.offerwall.core.utils.PointLog;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClientFactory {
    /**
     * baseUrl is appended to an http or https prefix read from resources, so Common.context must be
     * set first.
     */
    public static ApiService createApi(String baseUrl, boolean isHttps) throws Exception {
        Retrofit.Builder builder = new Retrofit.Builder();
        String urlPrefix = "";

        // The prefix comes from the isHttps flag alone, so baseUrl itself should not carry a
        // scheme.
        if (isHttps) {
            urlPrefix = Common.context.getResources().getString(R.string.str_https_prefix);
        } else {
            urlPrefix = Common.context.getResources().getString(R.string.str_http_prefix);
        }

        // Lenient Gson accepts JSON that is not strictly well-formed instead of failing the parse.
        builder.addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()));
        // Without this adapter factory, Retrofit cannot build the ApiService methods that return
        // Single.
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // This branch runs only for the non-https prefix; an https client keeps OkHttp's default
        // socket factory and hostname verifier.
        if (!isHttps) {
            installTrustManager(httpClientBuilder);
        }

        // Both timeouts use the same Const value, counted in seconds.
        httpClientBuilder.connectTimeout(Const.DEFAULT_TIMEOUT_SEC, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(Const.DEFAULT_TIMEOUT_SEC, TimeUnit.SECONDS);
        httpClientBuilder.retryOnConnectionFailure(true);
        httpClientBuilder.addInterceptor(new ApiInterceptor());
        // For a relative path to be added after baseUrl, Retrofit needs urlPrefix plus baseUrl to
        // end with '/'.
        Retrofit retrofit = builder.baseUrl(urlPrefix + baseUrl).client(httpClientBuilder.build()).build();

        // Each call builds a new OkHttpClient and proxy, so clients from separate createApi calls
        // share no connection pool.
        return retrofit.create(ApiService.class);
    }



    /**
     * Returns true only when the hostname matches one of the two resource hosts, ignoring case,
     * and the platform's default verifier also accepts the session; every other host is rejected.
     */
    public static boolean verifyHostname(String hostname, SSLSession sslSession) {

        if (hostname.equalsIgnoreCase(Common.context.getResources().getString(R.string.str_server_base_url)) ||
                hostname.equalsIgnoreCase(Common.context.getResources().getString(R.string.str_controller_server_base_url))) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
        }

        return false;
    }


    /**
     * Leaves the builder unchanged if any step throws or no X509TrustManager is found.
     */
    public static void installTrustManager(OkHttpClient.Builder builder) {
        X509TrustManager trustManager = null;

        SSLSocketFactory sslSocketFactory = null;

        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }

            if (trustManager != null) {
                SSLContext sc = SSLContext.getInstance(Common.context.getResources().getString(R.string.str_tls));
                // Passing null key managers means no client certificate is offered.
                sc.init(null, new TrustManager[] { trustManager }, new SecureRandom());
                sslSocketFactory = sc.getSocketFactory();
            }

        } catch (Exception e) {
            PointLog.logException(e.getMessage(), e);
            e.printStackTrace();
        }

        // The factory and the hostname verifier are set together, and the factory is passed with
        // the same trust manager it was built from, as OkHttp requires.
        if (sslSocketFactory != null) {
            builder.sslSocketFactory(sslSocketFactory, trustManager);
            builder.hostnameVerifier(ApiClientFactory::verifyHostname);
        }
    }
}
