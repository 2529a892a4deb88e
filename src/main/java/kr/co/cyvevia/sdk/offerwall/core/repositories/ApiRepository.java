/*
 * One process-wide instance turns Retrofit Singles into LiveData updates, and every subscription
 * goes into one shared CompositeDisposable. fetchWithRetry only adds a retry schedule to the
 * Single before handing it to fetch. Failures are built as a JSON object that Gson maps into a
 * JsonResult.
 */
package kr.co.cyvevia.sdk.offerwall.core.repositories;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import kr.co.cyvevia.sdk.offerwall.core.models.JsonResult;
import kr.co.cyvevia.sdk.offerwall.core.utils.PointLog;

import retrofit2.Response;

/**
 * Runs the ad server's requests off the main thread and posts each answer into the caller's LiveData.
 * A transport or parse failure, or an answer without a body, is posted as result_code 999.
 */
public class ApiRepository {
    private static ApiRepository instance;

    public CompositeDisposable compositeDisposables = new CompositeDisposable();

    public static synchronized ApiRepository getInstance() {
        if (instance == null) {
            instance = new ApiRepository();
        }
        return instance;
    }

    public MutableLiveData<JsonResult> fetch(Single<Response<JsonResult>> single, MutableLiveData<JsonResult> data) {
        // The request runs on the io scheduler and there is no observeOn, so both callbacks also
        // run off the main thread; that is why they use postValue.
        compositeDisposables.add(single.subscribeOn(Schedulers.io()).subscribe(response -> {
            JsonResult result = response.body();
            if (result == null) {
                // An answer with no parsed body, such as an error status, carries its HTTP code in
                // the message, for example "HTTP 500".
                data.postValue(failure("HTTP " + response.code()));
                return;
            }
            result.setRequestedUrl(response.raw().request().url().toString());
            data.postValue(result);
        }, e -> {
            PointLog.logException("request failed: " + e.getMessage(), e);
            data.postValue(failure(String.valueOf(e.getMessage())));
        }));
        return data;
    }

    /** As fetch, retrying a failed request up to retryCount times, delaySeconds apart. */
    public MutableLiveData<JsonResult> fetchWithRetry(Single<Response<JsonResult>> single, MutableLiveData<JsonResult> data,
                                                      int retryCount, int delaySeconds) {
        // Each failure is zipped with the next number in 1..retryCount and waits delaySeconds
        // before resubscribing. For example, retryCount 2 and delaySeconds 3 allow up to three
        // attempts, 3 s apart.
        return fetch(single.retryWhen(errors -> errors.zipWith(Flowable.range(1, retryCount), (e, n) -> n)
                .flatMap(n -> Flowable.timer(delaySeconds, TimeUnit.SECONDS))), data);
    }

    private static JsonResult failure(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result_code", 999);
        o.addProperty("result_message", message);
        return new Gson().fromJson(o, JsonResult.class);
    }
}
