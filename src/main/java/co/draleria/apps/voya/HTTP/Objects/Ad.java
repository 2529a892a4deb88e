/*
 * Plain data holder that Gson fills from one JSON ad record, with each SerializedName giving the
 * JSON key that its field maps to.
 */
package co.draleria.apps.voya.HTTP.Objects;

import com.google.gson.annotations.SerializedName;

public class Ad {
    /**
     * Primitive int fields stay 0 and String fields stay null when Gson finds no matching key in
     * the JSON.
     */
    @SerializedName("id")
    public int id;
    @SerializedName("ad_type")
    public int adType;
    @SerializedName("partner_id")
    public int partnerId;
    @SerializedName("title")
    public String title;
    @SerializedName("title_en")
    public String titleEn;
    @SerializedName("j_account")
    public int jAccount;
    @SerializedName("pw")
    public String pw;
    /**
     * Begin and finish dates stay as raw strings, and nothing in this class parses them.
     */
    @SerializedName("begin_date")
    public String beginDate;
    @SerializedName("finish_date")
    public String finishDate;
    @SerializedName("img_url")
    public String imgUrl;
    @SerializedName("img_slide_url")
    public String imgSlideUrl;
    @SerializedName("audio_url")
    public String audioUrl;
    @SerializedName("video_url")
    public String videoUrl;
    /**
     * This flag is kept as an int, exactly as the JSON carries it, not as a boolean.
     */
    @SerializedName("is_can_skip")
    public int isCanSkip;
    @SerializedName("duration")
    public int duration;
    @SerializedName("pkg_name_android")
    public String pkgNameAndroid;
    @SerializedName("pkg_name_ios")
    public String pkgNameIos;
    @SerializedName("link")
    public String link;
    @SerializedName("area_ids")
    public String areaIds;
    @SerializedName("c_count")
    public int cCount;
    @SerializedName("order_no")
    public int orderNo;
    @SerializedName("state")
    public int state;
    @SerializedName("comment")
    public String comment;
    @SerializedName("reg_time")
    public String regTime;
    @SerializedName("hole_no")
    public int holeNo;
}
