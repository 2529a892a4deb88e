package kr.co.cyvevia.sdk.offerwall.core.connections;

import java.io.IOException;

import kr.co.cyvevia.sdk.offerwall.core.utils.PointLog;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Logs each request to the ad server and the HTTP status of its answer. */
public class ApiInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Printed only while the host app is debuggable, as PointLog decides.
        PointLog.logDebug("request: " + chain.request().method() + " " + chain.request().url());
        // An IOException from proceed passes straight through, so only completed answers get the
        // response line.
        Response response = chain.proceed(chain.request());
        PointLog.logDebug("response: " + response.code() + " " + chain.request().url());
        return response;
    }
}
