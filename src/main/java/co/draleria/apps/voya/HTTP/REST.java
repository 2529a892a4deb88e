/*
 * Wraps every server call the app makes. Each public static method reads an endpoint path from
 * string resources, gets a Retrofit RestAPI, and either enqueues the call or runs it blocking,
 * then hands the decoded body to a listener. All clients are built from one static OkHttp builder
 * with 20-second timeouts, the authorization and logging interceptors, and a hostname check tied
 * to a domain string from resources. The shared service is created once on first use.
 * Progress-tracked archive downloads get their own client copy each time. The course, nation,
 * video, location and score fetches show an offline dialog on network failure, and its positive
 * button calls the same method again with the same arguments; the ad, location-search, GPS-pin and
 * log methods only write to Log.
 */
package co.draleria.apps.voya.HTTP;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Dialog.DialogNotification;
import co.draleria.apps.voya.Dialog.DialogNotificationNetworkOffline;
import co.draleria.apps.voya.HTTP.Listeners.OnGetAdListener;
import co.draleria.apps.voya.HTTP.Listeners.OnGetCourseListListener;
import co.draleria.apps.voya.HTTP.Listeners.OnGetCourseLocationListener;
import co.draleria.apps.voya.HTTP.Listeners.OnGetNationListListener;
import co.draleria.apps.voya.HTTP.Listeners.OnGetNearbyPinLocations;
import co.draleria.apps.voya.HTTP.Listeners.OnGetScoreListListener;
import co.draleria.apps.voya.HTTP.Listeners.OnGetScoreListener;
import co.draleria.apps.voya.HTTP.Listeners.OnGetVideoUrlListener;
import co.draleria.apps.voya.HTTP.Listeners.OnProgressListener;
import co.draleria.apps.voya.HTTP.Listeners.OnResponseBodyListener;
import co.draleria.apps.voya.HTTP.Objects.Ad;
import co.draleria.apps.voya.HTTP.Objects.Course;
import co.draleria.apps.voya.HTTP.Objects.CourseLocation;
import co.draleria.apps.voya.HTTP.Objects.GpsPin;
import co.draleria.apps.voya.HTTP.Objects.NearbyPinLocations;
import co.draleria.apps.voya.HTTP.Objects.ScoreCard;
import co.draleria.apps.voya.HTTP.Responses.ResponsNationList;
import co.draleria.apps.voya.HTTP.Responses.ResponseCourseList;
import co.draleria.apps.voya.Helpers.DateTime;
import co.draleria.apps.voya.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Holds no instance state. The cached service, the client builder and nationID are all static, so
 * every caller in the process shares them.
 */
public class REST {









    /**
     * Set on the first getAPIService call and reused afterwards. The domain and base URL strings
     * are read only at that moment, so a later context cannot change them. The progress variant
     * neither reads nor writes this field.
     */
    private static RestAPI API_SERVICE;


    public static final String TAG = "Retrofit";

    /**
     * Read by getGcArchive to choose the download route. At 82, which is the default, the
     * progress-reporting endpoint is used; any other value takes the international endpoint.
     * getCourseList has its own nationID parameter, which shadows this field.
     */
    public static int nationID = 82;



    /**
     * Shared by both client factories. Every client built from it gets the three 20-second
     * timeouts and the two interceptors. getAPIService sets its hostname verifier directly on this
     * builder, so that verifier stays on the builder afterwards.
     */
    private final static OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(20, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .addInterceptor(Interceptors.authorization)
        .addInterceptor(Interceptors.httpLogging);
    /**
     * Builds the shared service lazily. The verifier accepts a host only when its name contains
     * the domain string as a substring and the platform's default HTTPS verifier also accepts the
     * session. A host outside that domain is rejected even with a valid certificate, so the
     * connection fails and the call ends in onFailure.
     */
    private static RestAPI getAPIService(Context context){
        if (API_SERVICE == null) {
            String domain = context.getString(R.string.String_Domain);
            OkHttpClient okHttpClient = okHttpClientBuilder
                .hostnameVerifier((hostname, sslSession) -> {
                    return hostname.contains(domain)
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                })
                .build();

            // The field is assigned only after the client and service are fully built, so an
            // exception thrown earlier leaves it null and the next call attempts the setup again.
            API_SERVICE = getApiService(context.getString(R.string.URL_HTTPBase), okHttpClient);
        }

        return API_SERVICE;
    }
    /**
     * Builds a new client and service on every call, because the network interceptor is bound to
     * one listener. Nothing is cached, so each progress download pays for its own Retrofit setup.
     * The same substring-plus-default hostname check is set on the copy.
     */
    private static RestAPI getAPIServiceProgress(Context context, OnProgressListener listener){
        String domain = context.getString(R.string.String_Domain);
        // Work on a copy so progress interceptors do not pile up on the shared builder
        OkHttpClient okHttpClient = okHttpClientBuilder.build().newBuilder()
            .addNetworkInterceptor(Interceptors.getProgressInterceptor(listener))
            .hostnameVerifier((hostname, sslSession) -> {
                return hostname.contains(domain)
                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
            })
            .build();

        return getApiService(context.getString(R.string.URL_HTTPBase), okHttpClient);
    }
    /**
     * Scalars is registered before Gson because Retrofit tries converter factories in order.
     * String and primitive bodies, such as the ID that addScore receives, are handled by the
     * scalars converter, and every other type falls through to the lenient Gson instance.
     */
    private static RestAPI getApiService(String urlBase, OkHttpClient okHttpClient){
        Retrofit retrofit = new Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(urlBase)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();

        return retrofit.create(RestAPI.class);
    }

    /**
     * Lenient mode lets Gson accept loosely formed JSON that strict parsing rejects. It is
     * declared after the methods but initialized during class initialization, before any static
     * method can run.
     */
    private static final Gson gson = new GsonBuilder().setLenient().create();






    /**
     * A non-2xx response is only logged and the listener is not called, so a caller waiting on it
     * gets no signal. On a network failure, the dialog's positive button calls this method again
     * with the same context and listener; the negative button does nothing.
     */
    public static void getNationList(Context context, OnGetNationListListener listener){
        String url = context.getString(R.string.URL_NationList);

        getAPIService(context).getNationList(url).enqueue(new Callback<ResponsNationList>() {

            @Override
            public void onResponse(Call<ResponsNationList> call, Response<ResponsNationList> response) {
                if (response.isSuccessful()) {
                    // The listener receives the list field of the decoded wrapper, not the wrapper
                    // itself.
                    if (listener != null) listener.onComplete(response.body().list);
                } else {
                    Log.d(TAG, response.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponsNationList> call, Throwable t) {
                Log.d(TAG, t.toString());

                // The cast requires the context to be an AppCompatActivity. Any other Context
                // throws ClassCastException here, and it is not caught. The retry is recursive, so
                // each failed attempt can open another dialog.
                DialogNotificationNetworkOffline.make(context, new DialogNotification.OnApplyListener(){
                    @Override
                    public void onPositive() {
                        getNationList(context, listener);
                    }

                    @Override
                    public void onNegative() {

                    }
                }).show((AppCompatActivity)context);



            }
        });
    }

    /**
     * Writes the returned list to LocalSettings only when the nationID argument equals 82. It also
     * needs a listener, because the caching sits inside the listener check. The parameter shadows
     * the static field, so the field plays no part in this check.
     */
    public static void getCourseList(Context context, int nationID, OnGetCourseListListener listener) { String url = context.getString(R.string.URL_CourseBasicList);

        getAPIService(context).getCourseList(url, String.valueOf(nationID)).enqueue(new Callback<ResponseCourseList>() {
            @Override
            public void onResponse(Call<ResponseCourseList> call, Response<ResponseCourseList> response) {
                if (response.isSuccessful()) {
                    if (listener != null) {
                        if (nationID == 82) {
                            LocalSettings.getInstance(context).setCachedCourseList(response.body().list);
                        }
                        listener.onComplete(response.body().list);
                    }
                } else {
                    Log.d(TAG, response.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseCourseList> call, Throwable t) {
                Log.d(TAG, t.toString());

                DialogNotificationNetworkOffline.make(context, new DialogNotification.OnApplyListener() {
                    @Override
                    public void onPositive() {
                        // The retry passes the same nationID, so the caching rule applies the same
                        // way on the next attempt.
                        getCourseList(context, nationID, listener);
                    }

                    @Override
                    public void onNegative() {

                    }
                }).show((AppCompatActivity)context);
            }
        });
    }

    /**
     * Returns the enqueued call so the caller can cancel the download. When the static nationID is
     * 82, the call goes through a fresh client with a progress interceptor. Otherwise it uses the
     * international endpoint on the shared service, and onProgress is never called. A non-2xx
     * response also reaches listener.onFailure.
     */
    public static Call<ResponseBody> getGcArchive(Context context, int gcID, final OnResponseBodyListener listener) {
        Call<ResponseBody> call;
        String url = context.getString(R.string.URL_GcArchiveDirect);

        // Each progress update is posted to the context's main looper before it reaches the
        // listener, so listener code can touch views. A new Handler is created for each update.
        OnProgressListener progressListener = (progress, done) -> {
            if (listener != null) {
                Handler handler = new Handler(context.getMainLooper());
                handler.post(() -> listener.onProgress(progress, done));
            }
        };


        if (nationID == 82) {
            call = getAPIServiceProgress(context, progressListener).getGcArchiveDirect(url, String.valueOf(gcID));
        } else {
            call = getAPIService(context).getGcArchiveDirectInternational(url, String.valueOf(gcID));
        }

        call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        // The body is handed over as an unread stream together with the headers.
                        // The listener is left to consume and close it.
                        if (listener != null) listener.onComplete(response.body(), response.headers());
                    } else {
                        Log.d(TAG, response.toString());
                        if (listener != null) listener.onFailure();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(TAG, t.toString());

                    // A cancelled download also ends in onFailure; the listener and the dialog hear
                    // only of real failures, so callers can cancel the returned call without a prompt.
                    if (call.isCanceled() == false){
                        if (listener != null) listener.onFailure();
                        // No apply listener is passed, so no retry is wired here. The caller must
                        // start the download again, unlike the fetch methods that re-call
                        // themselves.
                        DialogNotificationNetworkOffline.make(context, null).show((AppCompatActivity)context);
                    }


                }
            });

        return call;
    }

    /**
     * Fetches nearby pin locations for a course ID. A failure shows the offline dialog with no
     * retry and does not tell the listener. A cancelled call shows nothing.
     */
    public static void getNearbyPinLocations(Context context, int gcID, OnGetNearbyPinLocations listener) {

        String url = context.getString(R.string.URL_GetAllPins);

        getAPIService(context).getNearbyPinLocations(url, String.valueOf(gcID)).enqueue(new Callback<List<NearbyPinLocations>>() {
            @Override
            public void onResponse(Call<List<NearbyPinLocations>> call, Response<List<NearbyPinLocations>> response) {
                if (response.isSuccessful()) {
                    if (listener != null) listener.onComplete(response.body());
                } else {
                    Log.d(TAG, response.toString());
                }
            }

            @Override
            public void onFailure(Call<List<NearbyPinLocations>> call, Throwable t) {
                Log.d(TAG, t.toString());

                if (!call.isCanceled()) {
                    // Here a context that is not an AppCompatActivity is tolerated: the cast
                    // failure is caught and printed, and the dialog is simply skipped.
                    try {
                        DialogNotificationNetworkOffline.make(context, null).show((AppCompatActivity)context);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * The hole index is sent shifted by one. For example, holeIndex 0 goes out as "1" and 17 goes
     * out as "18". The course and the second ID are sent as strings.
     */
    public static void getVideoUrl(Context context, int gcID, int ctID, int holeIndex, OnGetVideoUrlListener listener) {

        String url =context.getString(R.string.URL_GetVideo);

        int holeIndexPlus = holeIndex + 1;

        getAPIService(context).getVideoUrl(url, String.valueOf(gcID), String.valueOf(ctID), String.valueOf(holeIndexPlus)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (listener != null) listener.onComplete(response.body());
                } else {
                    Log.d(TAG, response.toString());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG, t.toString());

                DialogNotificationNetworkOffline.make(context, new DialogNotification.OnApplyListener() {
                    @Override
                    public void onPositive() {
                        // The retry passes the original holeIndex, not holeIndexPlus, so the shift
                        // is applied exactly once per attempt.
                        getVideoUrl(context, gcID, ctID, holeIndex, listener);
                    }

                    @Override
                    public void onNegative() {

                    }

                    }).show((AppCompatActivity)context);
            }
        });
    }

    /**
     * Blocking counterpart of getVideoUrl. execute() runs on the calling thread, which must not be
     * Android's main thread, where network I/O raises NetworkOnMainThreadException. Returns null
     * when the request throws IOException, and also on a non-2xx status, because Retrofit's body()
     * is null then. No dialog is shown.
     */
    public static String getVideoUrlSync(Context context, int gcID, int ctID, int holeIndex){
        String url =context.getString(R.string.URL_GetVideo);
        int holeIndexPlus = holeIndex + 1;


        Call<String> call = getAPIService(context).getVideoUrl(url,
            String.valueOf(gcID),
            String.valueOf(ctID),
            String.valueOf(holeIndexPlus));

        String url_sync = null;

        try {
            Response<String> response = call.execute();
            url_sync = response.body();
        } catch (IOException e) {
            Log.d(TAG, e.toString());
        }
        return url_sync;
    }

    /**
     * The three ad entry points differ only in the resource URL they pass, and all three decode
     * into the same Ad type.
     */
    public static void getAdEntrance(Context context, final OnGetAdListener listener) {
        String url = context.getString(R.string.URL_Ad_Entrance);
        getAd(context, url, listener);
    }
    public static void getAdDistancePopup(Context context, final OnGetAdListener listener) {
        String url = context.getString(R.string.URL_Ad_DistancePopup);
        getAd(context, url, listener);
    }
    public static void getAdListBanner(Context context, final OnGetAdListener listener) {
        String url = context.getString(R.string.URL_Ad_ListBanner);
        getAd(context, url, listener);
    }
    /**
     * A failure or a non-2xx response is only logged and the listener hears nothing, so a screen
     * waiting for an ad must work without any callback.
     */
    private static void getAd(Context context, String url, final OnGetAdListener listener) {

        getAPIService(context).getAd(url).enqueue(new Callback<Ad>() {
            @Override
            public void onResponse(Call<Ad> call, Response<Ad> response) {
                if (response.isSuccessful()) {
                    if (listener != null) listener
                            .onComplete(response.body());
                } else {
                    Log.d(TAG, response.toString());
                }
            }

            @Override
            public void onFailure(Call<Ad> call, Throwable t) {
                Log.d(TAG, t.toString());
            }
        });
    }




    /**
     * Uses the same retry pattern as getNationList, keyed by course ID. The decoded CourseLocation
     * goes to the listener as it is.
     */
    public static void getCourseLocation(Context context, int gcID, OnGetCourseLocationListener listener) {
        String url = context.getString(R.string.URL_GetLocation);


        getAPIService(context).getCourseLocation(url ,String.valueOf(gcID)).enqueue(new Callback<CourseLocation>() {
            @Override
            public void onResponse(Call<CourseLocation> call, Response<CourseLocation> response) {
                if (response.isSuccessful()) {

                    if (listener != null) listener.onComplete(response.body());

                } else {
                    Log.d(TAG, response.toString());
                }
            }

            @Override
            public void onFailure(Call<CourseLocation> call, Throwable t) {
                Log.d(TAG, t.toString());

                DialogNotificationNetworkOffline.make(context, new DialogNotification.OnApplyListener() {
                    @Override
                    public void onPositive() {
                        getCourseLocation(context, gcID, listener);
                    }

                    @Override
                    public void onNegative() {

                    }
                }).show((AppCompatActivity)context);
            }
        });
    }

    /**
     * Blocking variant with the same thread rule and null results as getVideoUrlSync: null on
     * IOException or on a non-2xx status.
     */
    public static CourseLocation getCourseLocationSync(Context context, int gcID){

        String url = context.getString(R.string.URL_GetLocation);


        Call<CourseLocation> call = getAPIService(context).getCourseLocation(url ,String.valueOf(gcID));
        CourseLocation courseLocation = null;

        try {
            Response<CourseLocation> response = call.execute();
            courseLocation = response.body();

        } catch (IOException e) {
            Log.d(TAG, e.toString());
        }
        return courseLocation;
    }

    /**
     * A non-2xx response is neither logged nor reported, because the else belongs to the listener
     * check. The response is logged only when it succeeded and no listener was given. offset is
     * sent to the server as a string.
     */
    public static void getScoreList(Context context, String userID, int offset, OnGetScoreListListener listener) {
        String url = context.getString(R.string.URL_Score_List);

        getAPIService(context).getScoreList(url, userID, String.valueOf(offset)).enqueue(new Callback<List<ScoreCard>>() {
            @Override
            public void onResponse(Call<List<ScoreCard>> call, Response<List<ScoreCard>> response) {
                if (response.isSuccessful()) {
                    if (listener != null) listener.onComplete(response.body());
                    else Log.d(TAG, response.toString());
                }
            }

            @Override
            public void onFailure(Call<List<ScoreCard>> call, Throwable t) {
                Log.d(TAG, t.toString());

                DialogNotificationNetworkOffline.make(context, new DialogNotification.OnApplyListener() {
                    @Override
                    public void onPositive() {
                        getScoreList(context, userID, offset, listener);
                    }

                    @Override
                    public void onNegative() {

                    }
                }).show((AppCompatActivity)context);
            }
        });
    }

    /**
     * Has the same success-only shape as getScoreList. gcDate is passed through exactly as given,
     * and the course ID is sent as a string.
     */
    public static void getScoreLast(Context context, String userID, int gcID, String gcDate, OnGetScoreListener listener) {
        String url = context.getString(R.string.URL_Score_Last);

        getAPIService(context).getScoreLast(url, userID, String.valueOf(gcID), gcDate).enqueue(new Callback<ScoreCard>() {
            @Override
            public void onResponse(Call<ScoreCard> call, Response<ScoreCard> response) {
                if (response.isSuccessful()) {
                    if (listener != null) listener.onComplete(response.body());
                    else Log.d(TAG, response.toString());
                }
            }

            @Override
            public void onFailure(Call<ScoreCard> call, Throwable t) {
                Log.d(TAG, t.toString());

                DialogNotificationNetworkOffline.make(context, new DialogNotification.OnApplyListener() {
                    @Override
                    public void onPositive() {
                        getScoreLast(context, userID, gcID, gcDate, listener);
                    }

                    @Override
                    public void onNegative() {

                    }
                }).show((AppCompatActivity)context);
            }
        });
    }

    /**
     * The server's string response is written into scoreCard.scoreID, so the caller's own object
     * changes before it is handed back to the listener. That write happens only when a listener is
     * present. A retry from the dialog resubmits the same ScoreCard object.
     */
    public static void addScore(Context context, final ScoreCard scoreCard, final OnGetScoreListener listener) {
        String url = context.getString(R.string.URL_Score_Add);

        getAPIService(context).addScore(url, scoreCard).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (listener != null) {
                        scoreCard.scoreID = response.body() ;
                        listener.onComplete(scoreCard);
                    } else {
                        Log.d(TAG, response.toString());
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG, t.toString());

                DialogNotificationNetworkOffline.make(context, new DialogNotification.OnApplyListener() {
                    @Override
                    public void onPositive() {
                        addScore(context, scoreCard, listener);
                    }

                    @Override
                    public void onNegative() {

                    }
                }).show((AppCompatActivity)context);
            }
        });
    }

    /**
     * On success, the raw body and headers go to the listener. A non-2xx response is silent, as in
     * getScoreList, and the retry re-sends the same scoreCard.
     */
    public static void editScore(Context context, ScoreCard scoreCard, OnResponseBodyListener listener) {
        String url = context.getString(R.string.URL_Score_Edit);

        getAPIService(context).editScore(url, scoreCard).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (listener != null) listener.onComplete(response.body(), response.headers());
                    else Log.d(TAG, response.toString());
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, t.toString());

                DialogNotificationNetworkOffline.make(context, new DialogNotification.OnApplyListener() {
                    @Override
                    public void onPositive() {
                        editScore(context, scoreCard, listener);
                    }

                    @Override
                    public void onNegative() {

                    }
                }).show((AppCompatActivity)context);
            }

        });
    }

    /**
     * Identifies the score by user ID and score ID. It has the same callback and retry shape as
     * editScore.
     */
    public static void removeScore(Context context, String userID, String scoreID, OnResponseBodyListener listener) {
        String url = context.getString(R.string.URL_Score_Remove);

        getAPIService(context).removeScore(url, userID, scoreID).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    if (listener != null) listener.onComplete(response.body(), response.headers());
                    else Log.d(TAG, response.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, t.toString());

                DialogNotificationNetworkOffline.make(context, new DialogNotification.OnApplyListener() {
                    @Override
                    public void onPositive() {
                        removeScore(context, userID, scoreID, listener);
                    }

                    @Override
                    public void onNegative() {

                    }
                }).show((AppCompatActivity)context);
            }
        });
    }



    /**
     * Failures are only logged.
     */
    public static void getNearGcByLocation(Context context, double latitude, double longitude, OnGetCourseListListener listener){
        // Latitude and longitude go to the API as doubles, not strings. Matching courses arrive
        // through the course list listener, and a non-2xx response is logged without calling it.
        String url = context.getString(R.string.URL_IsOnGc);

        getAPIService(context).getGcByLocation(url, latitude, longitude).enqueue(new Callback<List<Course>>() {
            @Override
            public void onResponse(Call<List<Course>> call, Response<List<Course>> response) {
                if (response.isSuccessful()) {
                    if (listener != null) listener.onComplete(response.body());
                } else {
                    Log.d(TAG, response.toString());
                }
            }

            @Override
            public void onFailure(Call<List<Course>> call, Throwable t) {
                Log.d(TAG, t.toString());

            }
        });
    }

    /**
     * Has no listener and an empty success branch. Any other outcome is only logged, so the caller
     * never learns whether the pin was stored.
     */
    public static void postGpsPin(Context context, GpsPin gpsPin) {
        String url = context.getString(R.string.URL_GpsPin_Add);

        getAPIService(context).addGpsPin(url, gpsPin).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {

                } else {
                    Log.d(TAG, response.toString());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG, t.toString());
            }
        });
    }



    public static void logAppLogin(Context context){

        String url = context.getString(R.string.URL_Log_AppLogin);



        // Always sends a fixed 0 as the second argument. The outcome is only logged.
        getAPIService(context).logAppLogin(url, 0).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {

                } else {
                    Log.d(TAG, response.toString());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG, t.toString());
            }
        });
    }

    public static void logBannerView(Context context, int bannerID){

        String url = context.getString(R.string.URL_Log_BannerView);

        // The date string is taken from DateTime.getToday when the call is made, not when the
        // server receives it.
        String today = DateTime.getToday();

        getAPIService(context).logBannerView(url, bannerID, today).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {

                } else {
                    Log.d(TAG, response.toString());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG, t.toString());
            }
        });
    }

    /**
     * Has the same shape as logBannerView but uses the click endpoint. It sends the banner ID and
     * today's date string.
     */
    public static void logBannerClick(Context context, int bannerID){

        String url = context.getString(R.string.URL_Log_BannerClick);

        String today = DateTime.getToday();

        getAPIService(context).logBannerClick(url, bannerID, today).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {

                } else {
                    Log.d(TAG, response.toString());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG, t.toString());
            }
        });
    }
    /**
     * Logs one view of a remaining-distance ad, with the club and area it was shown for.
     */
    public static void logRunRemain(Context context, int adID, int gcID, int areaID, boolean isUseRemote){

        // Sends the ad, course and area IDs, the isUseRemote flag as a boolean, and today's date.
        // The result is only logged.
        String url = context.getString(R.string.URL_Log_RunRemain);

        String today = DateTime.getToday();

        getAPIService(context).logRunRemain(url,
            adID,
            gcID,
            areaID,
            isUseRemote,
            today).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            if (response.isSuccessful()) {

            } else {
                Log.d(TAG, response.toString());
            }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG, t.toString());
            }
        });
    }
    /**
     * Sends the multiplier with today's date. There is no listener, and the outcome is only
     * logged.
     */
    public static void logRunCarry(Context context, int multiplier){

        String url = context.getString(R.string.URL_Log_RunCarry);

        String today = DateTime.getToday();

        getAPIService(context).logRunCarry(url,
            multiplier,
            today).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {

                } else {
                    Log.d(TAG, response.toString());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG, t.toString());
            }
        });
    }


    /**
     * Records one opening view with its ID and today's date. It follows the same log-only pattern
     * as the banner methods.
     */
    public static void logOpeningView(Context context, int openingID){

        String url = context.getString(R.string.URL_Log_OpeningView);

        String today = DateTime.getToday();

        getAPIService(context).logOpeningView(url, openingID, today).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {

                } else {
                    Log.d(TAG, response.toString());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG, t.toString());
            }
        });
    }

    /**
     * The click counterpart of logOpeningView, posted to its own endpoint and likewise only
     * logged.
     */
    public static void logOpeningClick(Context context, int openingID){

        String url = context.getString(R.string.URL_Log_OpeningClick);

        String today = DateTime.getToday();

        getAPIService(context).logOpeningClick(url, openingID, today).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {

                } else {
                    Log.d(TAG, response.toString());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d(TAG, t.toString());
            }
        });
    }


}
