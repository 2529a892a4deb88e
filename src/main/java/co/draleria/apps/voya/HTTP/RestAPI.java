/*
 * Retrofit interface that declares the server calls. Every method takes its endpoint as an encoded
 * path value, so the caller passes a relative path, and Retrofit resolves it against the base URL
 * of the Retrofit instance that creates this interface. Query parameters go into the URL and POST
 * bodies go through the configured converter. The archive downloads are marked Streaming, so their
 * bodies are read as they arrive rather than buffered whole.
 */
package co.draleria.apps.voya.HTTP;

import co.draleria.apps.voya.HTTP.Objects.Ad;
import co.draleria.apps.voya.HTTP.Objects.Course;
import co.draleria.apps.voya.HTTP.Objects.CourseLocation;
import co.draleria.apps.voya.HTTP.Objects.GpsPin;
import co.draleria.apps.voya.HTTP.Objects.NearbyPinLocations;
import co.draleria.apps.voya.HTTP.Objects.ScoreCard;
import co.draleria.apps.voya.HTTP.Responses.ResponsNationList;
import co.draleria.apps.voya.HTTP.Responses.ResponseCourseList;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface RestAPI {
    /**
     * Setting encoded to true keeps slashes in urlAPI from being percent-escaped, so a value such
     * as api/course/list stays a path of several segments.
     */
    @GET("{path}")
    Call<ResponseCourseList> getCourseList(@Path(value = "path", encoded = true) String urlAPI, @Query("nation_id") String nationId);

    @GET("{path}")
    Call<ResponsNationList> getNationList(@Path(value = "path", encoded = true) String urlAPI);

    @GET("{path}")
    Call<List<NearbyPinLocations>> getNearbyPinLocations(@Path(value = "path", encoded = true) String urlGps, @Query("gc_id") String gcId);

    /**
     * A Call of String needs a converter on the Retrofit instance that can produce a String from
     * the response.
     */
    @POST("{path}")
    Call<String> addGpsPin(@Path(value = "path", encoded = true) String urlGps, @Body GpsPin pin);

    @GET("{path}")
    Call<String> getVideoUrl(@Path(value = "path", encoded = true) String urlCourse, @Query("gc_id") String gcId, @Query("ct_id") String ctId, @Query("hole_no") String holeNo);

    @GET("{path}")
    Call<ScoreCard> getScoreLast(@Path(value = "path", encoded = true) String urlScore, @Query("user_id") String userId, @Query("gc_id") String gcId, @Query("date") String date);

    /**
     * This GET carries the removal request, and the raw body comes back unparsed.
     */
    @GET("{path}")
    Call<ResponseBody> removeScore(@Path(value = "path", encoded = true) String urlScore, @Query("user_id") String userId, @Query("score_id") String scoreId);

    @GET("{path}")
    Call<CourseLocation> getCourseLocation(@Path(value = "path", encoded = true) String urlCourse, @Query("gc_id") String gcId);

    /**
     * Retrofit writes the doubles as text, so 37.5 and 127.0 are sent as lat=37.5 and lon=127.0.
     */
    @GET("{path}")
    Call<List<Course>> getGcByLocation(@Path(value = "path", encoded = true) String urlCourse, @Query("lat") double latitude, @Query("lon") double longitude);

    /**
     * The literal key query sits inside the path template, and gc_id is escaped as a normal path
     * segment, unlike urlCourse. Because the body is streamed, the caller must read it fully and
     * then close it.
     */
    @GET("{path}/{gc_id}/archive_v2.zip?key=ARCHIVE_KEY")
    @Streaming
    Call<ResponseBody> getGcArchiveDirect(@Path(value = "path", encoded = true) String urlCourse, @Path("gc_id") String gcId);

    /**
     * Works like getGcArchiveDirect but fetches archive.zip in place of archive_v2.zip.
     */
    @GET("{path}/{gc_id}/archive.zip?key=ARCHIVE_KEY")
    @Streaming
    Call<ResponseBody> getGcArchiveDirectInternational(@Path(value = "path", encoded = true) String urlCourse, @Path("gc_id") String gcId);

    /**
     * Here gc_id goes as a query parameter, added after the literal key query.
     */
    @GET("{path}?key=ARCHIVE_KEY")
    @Streaming
    Call<ResponseBody> getGcArchive(@Path(value = "path", encoded = true) String urlCourse, @Query("gc_id") String gcId);

    /**
     * Returns the raw body, whereas addScore expects a String reply.
     */
    @POST("{path}")
    Call<ResponseBody> editScore(@Path(value = "path", encoded = true) String urlScore, @Body ScoreCard score);

    @POST("{path}")
    Call<String> addScore(@Path(value = "path", encoded = true) String urlScore, @Body ScoreCard score);

    @GET("{path}")
    Call<ResponseBody> matchingToken(@Path(value = "path", encoded = true) String urlCourse, @Query("uid") String userId, @Query("token") String token);

    @GET("{path}")
    Call<List<ScoreCard>> getScoreList(@Path(value = "path", encoded = true) String urlScore, @Query("user_id") String userId, @Query("page") String pageNum);

    @GET("{path}")
    Call<Ad> getAd(@Path(value = "path", encoded = true) String urlCommon);

    /**
     * Each of the log calls returns the server's reply as a String; d carries a date string that
     * the caller formats.
     */
    @GET("{path}")
    Call<String> logAppLogin(@Path(value = "path", encoded = true) String urlCommon, @Query("id") int admobId);

    @GET("{path}")
    Call<String> logOpeningView(@Path(value = "path", encoded = true) String urlCommon, @Query("ad_id") int nId, @Query("d") String date);

    @GET("{path}")
    Call<String> logOpeningClick(@Path(value = "path", encoded = true) String urlCommon, @Query("ad_id") int nId, @Query("d") String date);

    @GET("{path}")
    Call<String> logBannerView(@Path(value = "path", encoded = true) String urlCommon, @Query("ad_id") int nId, @Query("d") String date);

    @GET("{path}")
    Call<String> logBannerClick(@Path(value = "path", encoded = true) String urlCommon, @Query("ad_id") int nId, @Query("d") String date);

    /**
     * The is_nfc boolean is sent as the text true or false.
     */
    @GET("{path}")
    Call<String> logRunRemain(@Path(value = "path", encoded = true) String urlCommon, @Query("ad_id") int nId, @Query("gc_id") int gcId, @Query("area_id") int areaId, @Query("is_nfc") boolean isNFC, @Query("d") String date);

    @GET("{path}")
    Call<String> logRunCarry(@Path(value = "path", encoded = true) String urlCommon, @Query("ad_id") int nId, @Query("d") String date);
}
