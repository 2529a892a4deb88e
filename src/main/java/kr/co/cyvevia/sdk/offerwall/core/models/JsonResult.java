/*
 * Gson-mapped server response holding a result code and message, an ad count and list, a landing
 * url, an ad key and reward status, and a media map. It also stores the request URL, which the
 * caller sets after parsing.
 */
package kr.co.cyvevia.sdk.offerwall.core.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kr.co.cyvevia.sdk.offerwall.core.utils.PointLog;

public class JsonResult implements Serializable {
    private static final long serialVersionUID = -7450205196703557112L;

    @SerializedName("result_code") private int resultCode;
    @SerializedName("ad_count") @Expose private long adCount;
    /**
     * Either key fills the same field: the message comes from "result_message" or "msg", and the
     * landing url from "landing_url" or "market_url".
     */
    @SerializedName(value = "result_message", alternate = "msg") @Expose private String resultMessage;
    @SerializedName(value = "landing_url", alternate = "market_url") @Expose	private String landingUrl;
    @SerializedName("ad_key") @Expose   private String adKey;
    @SerializedName("reward_status") @Expose   private String rewardStatus;
    @SerializedName("ad_list") @Expose private List<AdItem> adList;
    @SerializedName("media") private Map<String, String> mediaInfo;

    /**
     * Filled only through setRequestedUrl, so it stays null until the caller records which URL
     * produced this result.
     */
    private String requestedUrl;

    public long getAdCount() {
        return adCount;
    }

    public String getAdKey() {
        return adKey;
    }

    public List<AdItem> getAdList() {
        return adList;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public Map<String, String> getMediaInfo() {
        return mediaInfo;
    }

    public String getRequestedUrl() {
        return requestedUrl;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public String getRewardStatus() {
        return rewardStatus;
    }

    /**
     * Logs the raw status, then applies the same exact, case-sensitive "REWARD" test as
     * AdItem.isRewarded.
     */
    public boolean isRewarded() {
        PointLog.logDebug("reward_status: " + getRewardStatus());
        return null != getRewardStatus() && !getRewardStatus().isEmpty() && getRewardStatus().equals("REWARD");
    }

    public void setRequestedUrl(String requestedUrl) {
        this.requestedUrl = requestedUrl;
    }

    @Override
    public String toString() {
        // A null ad list prints as size 0.
        return "JsonResult{" +
                "resultCode=" + resultCode +
                ", resultMessage='" + resultMessage + '\'' +
                ", adCount=" + adCount +
                ", adList size=" + (null != adList ? String.valueOf(adList.size()) : 0) +
                ", landingUrl=" + landingUrl +
                '}';
    }
}
