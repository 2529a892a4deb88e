/*
 * Gson model of a course record: ids, contact strings, a longitude and latitude range, data
 * counts, event fields and a nested list of CourseType entries. fromJson builds one from a JSON
 * string. ScoreCard's Context constructor reads gcID, title and courses from it to set up empty
 * scores.
 */
package co.draleria.apps.voya.HTTP.Objects;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Course {
    /**
     * The JSON key id lands in gcID, and ScoreCard copies this value into its own gcID.
     */
    @SerializedName("id")
    public int gcID;
    @SerializedName("nation_id")
    public int nationID;
    @SerializedName("area_id")
    public int areaID;
    @SerializedName("title")
    public String title;
    @SerializedName("codename")
    public String codename;
    @SerializedName("state")
    public String state;
    @SerializedName("reg_time")
    public String regTime;
    @SerializedName("passwd")
    public String passwd;
    @SerializedName("phone")
    public String phone;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("email")
    public String email;
    @SerializedName("pw")
    public String pw;
    @SerializedName("comment")
    public String comment;
    /**
     * The four min and max fields hold a longitude and latitude range as doubles; each reads 0.0
     * when its key is absent from the JSON.
     */
    @SerializedName("min_lon")
    public double minLon;
    @SerializedName("max_lon")
    public double maxLon;
    @SerializedName("min_lat")
    public double minLat;
    @SerializedName("max_lat")
    public double maxLat;
    @SerializedName("ver")
    public int ver;
    @SerializedName("last_mod_time")
    public String lastModTime;
    @SerializedName("has_xyz")
    public int hasXyz;
    @SerializedName("sorting_order1")
    public String sortingOrder1;
    @SerializedName("cnt_video_data")
    public int cntVideoData;
    @SerializedName("cnt_protip_data")
    public int cntProtipData;
    @SerializedName("cnt_hole_data")
    public int cntHoleData;
    @SerializedName("cnt_green_data")
    public int cntGreenData;

    @SerializedName("areaString")
    public String areaString;

    @SerializedName("event_banner_url")
    public String eventBannerUrl;
    @SerializedName("event_url")
    public String eventUrl;
    @SerializedName("event_state")
    public String eventState;
    @SerializedName("event_popup_state")
    public String eventPopupState;
    @SerializedName("last_event_time")
    public String lastEventTime;
    @SerializedName("event_order")
    public String eventOrder;
    @SerializedName("last_article_time")
    public String lastArticleTime;

    /**
     * Stays null unless the JSON supplies courseTypes; ScoreCard's Context constructor loops over
     * it directly, so it must be set before that constructor runs.
     */
    @SerializedName("courseTypes")
    public List<CourseType> courses = null;

    /**
     * Each call builds a new Gson; malformed JSON comes back from Gson as a JsonSyntaxException.
     */
    public static Course fromJson(String json) {
        return new Gson().fromJson(json, Course.class);
    }
}
