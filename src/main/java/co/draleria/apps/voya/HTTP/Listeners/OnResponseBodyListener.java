/*
 * Callback for raw HTTP responses: the body and headers on success, progress updates on the way,
 * or a failure signal.
 */
package co.draleria.apps.voya.HTTP.Listeners;

import okhttp3.Headers;
import okhttp3.ResponseBody;

public interface OnResponseBodyListener {
    void onComplete(ResponseBody body, Headers headers);

    void onProgress(int progress, boolean done);

    void onFailure();
}
