/*
 * Holds OkHttp interceptors shared by the app's HTTP clients: a logging interceptor routed to
 * Logcat, an authorization interceptor that forwards each request, and a factory for a progress
 * interceptor. The progress interceptor wraps each response body so that reading it reports
 * download progress. ProgressResponseBody passes length and type through unchanged and wraps the
 * underlying source once, lazily, counting bytes as the caller consumes them. The listener is
 * called on every read, not on a timer.
 */
package co.draleria.apps.voya.HTTP;

import android.util.Log;

import co.draleria.apps.voya.HTTP.Listeners.OnProgressListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class Interceptors {
    public static final String TAG = "Retrofit Interceptors";

    /**
     * Level NONE means the logger callback receives nothing until the level is raised.
     */
    public static HttpLoggingInterceptor httpLogging = new HttpLoggingInterceptor(
            message -> { Log.d(TAG, "[Logging]" + message); }
    ).setLevel(HttpLoggingInterceptor.Level.NONE);


    public static Interceptor authorization = chain -> {
        Request request = chain.request();

        return chain.proceed(request.newBuilder().build());
    };

    public static Interceptor getProgressInterceptor(OnProgressListener mListener) {
        return chain -> {
            // The body is wrapped after the response arrives, so progress reflects reading the
            // body, not connecting or receiving headers.
            Response response = chain.proceed(chain.request());
            return response.newBuilder()
                    .body(new ProgressResponseBody(response.body(), mListener))
                    .build();
        };
    }

    private static class ProgressResponseBody extends ResponseBody {

        private final OnProgressListener mListener;

        private final ResponseBody responseBody;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody responseBody, OnProgressListener mListener) {
            this.mListener = mListener;
            this.responseBody = responseBody;
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();  //get the content length
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();  //get the content type
        }

        @Override
        public BufferedSource source() {
            // Cached so that repeated source() calls share one buffer and one running byte count;
            // wrapping again would restart the count at zero.
            if (bufferedSource == null) bufferedSource = Okio.buffer(source(responseBody.source()));
            return bufferedSource;
        }

        private Source source(Source source) {

            return new ForwardingSource(source) {
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    boolean done = bytesRead == -1;
                    // Got the total response length
                    long contentLength = responseBody.contentLength();

                    // There are three cases. The end of the stream reports 100 and done; an
                    // unknown length (-1) reports a fixed 50 because no fraction can be computed;
                    // otherwise the percentage of bytes read so far is reported.
                    if (done) {
                        Log.d(TAG, "Content download completed.");
                        if (mListener != null) mListener.onUpdate(100, true);
                    } else if (contentLength == -1) { // HTTP header doesn't have the content length value
                        Log.d(TAG, "Content downloading....Current content bytes: " + totalBytesRead);
                        if (mListener != null) mListener.onUpdate(50, false);

                    } else {
                        // Multiplying before the integer division keeps small fractions from
                        // rounding to 0, e.g. 3,000 of 12,000 bytes gives 300,000 / 12,000 = 25.
                        long percent = 100 * totalBytesRead / contentLength;
                        Log.d(TAG, "Content downloading..." + percent + "% done" + "(" + totalBytesRead + "/" + contentLength + ")");
                        if (mListener != null) mListener.onUpdate((int) percent, false);
                    }

                    return bytesRead;
                }
            };
        }
    }
}
