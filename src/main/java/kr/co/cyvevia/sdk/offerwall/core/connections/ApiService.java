/*
 * Declares the server calls as Retrofit methods. Each method fills a "{page}/{action}" path with
 * caller values and adds query parameters, and the HTTP call is made when the returned Single is
 * subscribed. The Single carries the whole Response, so a non-2xx status arrives as a Response
 * with an error body rather than as an error. Most methods send version and placement_uid, and the
 * rest add picker, device and ad identifiers as the call needs. getAdListAll and getAdList differ
 * from the others by the leading slash in their path, so they ignore any path in the base URL.
 */
package kr.co.cyvevia.sdk.offerwall.core.connections;

import io.reactivex.Single;

import kr.co.cyvevia.sdk.offerwall.core.models.JsonResult;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Takes only version and placement_uid, so it can run before any picker or device identifier
     * is known.
     */
    @GET("{page}/{action}")
    Single<Response<JsonResult>> getMediaInfo(@Path(encoded = true, value = "page") String page,
                                        @Path(encoded = true, value = "action") String action,
                                        @Query(encoded = true, value = "version") String version,
                                        @Query(encoded = true, value = "placement_uid") String placementUid);

    /**
     * Adds picker_uid and device_ifa to the base pair. getAvailableQnAList declares the same
     * parameter list, so the page and action strings alone decide which endpoint is hit.
     */
    @GET("{page}/{action}")
    Single<Response<JsonResult>> getJoinHistoryList(@Path(encoded = true, value = "page") String page,
                                                 @Path(encoded = true, value = "action") String action,
                                                 @Query(encoded = true, value = "version") String version,
                                                 @Query(encoded = true, value = "placement_uid") String placementUid,
                                                 @Query(encoded = true, value = "picker_uid") String pickerUid,
                                                 @Query(encoded = true, value = "device_ifa") String deviceIfa);


    /**
     * Has the join-history parameters plus ad_key, scoping the check to a single ad for this
     * picker and device.
     */
    @GET("{page}/{action}")
    Single<Response<JsonResult>> checkIfRewarded(@Path(encoded = true, value = "page") String page,
                                             @Path(encoded = true, value = "action") String action,
                                             @Query(encoded = true, value = "version") String version,
                                             @Query(encoded = true, value = "placement_uid") String placementUid,
                                             @Query(encoded = true, value = "picker_uid") String pickerUid,
                                             @Query(encoded = true, value = "device_ifa") String deviceIfa,
                                             @Query(encoded = true, value = "ad_key") String adKey);


    // 선행 '/' 경로는 base URL의 경로가 아닌 host 루트 기준으로 해석됨
    @GET("/{page}/{action}")
    Single<Response<JsonResult>> getAdListAll(@Path(encoded = true, value = "page") String page,
                                             @Path(encoded = true, value = "action") String action,
                                             @Query(encoded = true, value = "version") String version,
                                             @Query(encoded = true, value = "placement_uid") String placementUid,
                                             @Query(encoded = true, value = "os_type") String osType,
                                             @Query(encoded = true, value = "device_ifa") String deviceIfa,
                                             @Query(encoded = true, value = "picker_uid") String pickerUid,
                                             @Query(encoded = true, value = "picker_ip") String pickerIp);


    /**
     * This method is a GET even though it carries a postback type. postback_type is sent as a plain
     * query value.
     */
    @GET("{page}/{action}")
    Single<Response<JsonResult>> checkAdJoin(@Path(encoded = true, value = "page") String page,
                                             @Path(encoded = true, value = "action") String action,
                                             @Query(encoded = true, value = "version") String version,
                                             @Query(encoded = true, value = "placement_uid") String placementUid,
                                             @Query(encoded = true, value = "ad_key") String adKey,
                                             @Query(encoded = true, value = "device_ifa") String deviceIfa,
                                             @Query(encoded = true, value = "picker_uid") String pickerUid,
                                             @Query(encoded = true, value = "picker_ip") String pickerIp,
                                             @Query(encoded = true, value = "postback_type") String postbackType);


    /**문의 등록
     */
    @POST("{page}/{action}")
    Single<Response<JsonResult>> registerQnA(@Path(encoded = true, value = "page") String page,
                                                  @Path(encoded = true, value = "action") String action,
                                                  @Query(encoded = true, value = "version") String version,
                                                  @Query(encoded = true, value = "placement_uid") String placementUid,
                                                  @Query(encoded = true, value = "picker_uid") String pickerUid,
                                                  @Query(encoded = true, value = "device_ifa") String deviceIfa,
                                                  @Query(encoded = true, value = "ad_key") String adKey,
                                                  @Query(encoded = true, value = "email") String email,
                                                  @Query(encoded = true, value = "phone") String phone,
                                                  @Query(encoded = true, value = "name") String name,
                                                  @Query(encoded = true, value = "message")String message);


    /**
     * Takes the same parameters as getJoinHistoryList and differs only in the page and action the
     * caller passes.
     */
    @GET("{page}/{action}")
    Single<Response<JsonResult>> getAvailableQnAList(@Path(encoded = true, value = "page") String page,
                                                   @Path(encoded = true, value = "action") String action,
                                                   @Query(encoded = true, value = "version") String version,
                                                   @Query(encoded = true, value = "placement_uid") String placementUid,
                                                   @Query(encoded = true, value = "picker_uid") String pickerUid,
                                                   @Query(encoded = true, value = "device_ifa") String deviceIfa);


    /**트랜젝션 키에 따른 결과 값 획득
     */
    @GET("{page}/{action}")
    Single<Response<JsonResult>> countViewHits(@Path(encoded = true, value = "page") String page,
                                                  @Path(encoded = true, value = "action") String action,
                                                  @Query(encoded = true, value = "transaction_key") String transactionKey,
                                                  @Query(encoded = true, value = "placement_uid") String placementUid,
                                                  @Query(encoded = true, value = "ad_key") String adKey,
                                                  @Query(encoded = true, value = "device_ifa") String deviceIfa,
                                                  @Query(encoded = true, value = "picker_uid") String pickerUid,
                                                  @Query(encoded = true, value = "picker_ip") String pickerIp);


    /**adType에 따른 광고 정보 획득
     */
    // 선행 '/' 경로는 base URL의 경로가 아닌 host 루트 기준으로 해석됨
    @GET("/{page}/{action}")
    Single<Response<JsonResult>> getAdList(@Path(encoded = true, value = "page") String page,
                                                   @Path(encoded = true, value = "action") String action,
                                                   @Query(encoded = true, value = "version") String version,
                                                   @Query(encoded = true, value = "placement_uid") String placementUid,
                                                   @Query(encoded = true, value = "os_type") String osType,
                                                   @Query(encoded = true, value = "ad_type") String adType,
                                                   @Query(encoded = true, value = "device_ifa") String deviceIfa,
                                                   @Query(encoded = true, value = "picker_uid") String pickerUid,
                                                   @Query(encoded = true, value = "picker_ip") String pickerIp);


    /**
     * Has checkAdJoin's parameters in the same order without postback_type. countViewHits sends
     * the same identifiers too, but replaces version with transaction_key and orders ad_key,
     * device_ifa, picker_uid and picker_ip the same way.
     */
    @GET("{page}/{action}")
    Single<Response<JsonResult>> confirmAdJoin(@Path(encoded = true, value = "page") String page,
                                               @Path(encoded = true, value = "action") String action,
                                               @Query(encoded = true, value = "version") String version,
                                               @Query(encoded = true, value = "placement_uid") String placementUid,
                                               @Query(encoded = true, value = "ad_key") String adKey,
                                               @Query(encoded = true, value = "device_ifa") String deviceIfa,
                                               @Query(encoded = true, value = "picker_uid") String pickerUid,
                                               @Query(encoded = true, value = "picker_ip") String pickerIp);
}
