/*
 * Gson model for one layout within a course: titles, hole count, data-availability flags, nine
 * per-hole par values and nine per-hole pin lists. getPar and getPins turn a zero-based hole index
 * into the matching numbered field. getResourcePrefix reads the holeCode of that hole's first pin.
 */
package co.draleria.apps.voya.HTTP.Objects;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class CourseType {

    @SerializedName("id")
    public int ID;
    @SerializedName("gc_id")
    public int gcID;
    @SerializedName("course_type_title")
    public String title;
    @SerializedName("course_type_no")
    public int courseTypeNo;
    @SerializedName("hole_count")
    public int holeCount;
    /**
     * These are boxed Booleans, so they stay null rather than false when the JSON omits them.
     */
    @SerializedName("isHave3DData")
    public Boolean isHave3DData;
    @SerializedName("isHaveVerticalData")
    public Boolean isHaveVerticalData;
    @SerializedName("isHaveProTipsData")
    public Boolean isHaveProTipsData;
    @SerializedName("isHaveGreenInfoData")
    public Boolean isHaveGreenInfoData;

    @SerializedName("hole_1_par")
    public int hole1Par;
    @SerializedName("hole_2_par")
    public int hole2Par;
    @SerializedName("hole_3_par")
    public int hole3Par;
    @SerializedName("hole_4_par")
    public int hole4Par;
    @SerializedName("hole_5_par")
    public int hole5Par;
    @SerializedName("hole_6_par")
    public int hole6Par;
    @SerializedName("hole_7_par")
    public int hole7Par;
    @SerializedName("hole_8_par")
    public int hole8Par;
    @SerializedName("hole_9_par")
    public int hole9Par;

    @SerializedName("json_range")
    public String jsonRange;
    @SerializedName("holes")
    public HolePins holePins;

    /**
     * The index is zero-based: idx 0 returns hole1Par and idx 8 returns hole9Par. Any index
     * outside 0 to 8 throws IndexOutOfBoundsException.
     */
    public int getPar(int idx) {
        return Arrays.asList(hole1Par, hole2Par, hole3Par, hole4Par, hole5Par,
                hole6Par, hole7Par, hole8Par, hole9Par).get(idx);
    }

    /**
     * Uses the same zero-based mapping onto holePins. holePins must be non-null or this throws
     * NullPointerException, and the list for a hole missing from the JSON comes back null.
     */
    public List<Pin> getPins(int idx) {
        return Arrays.asList(
                holePins.hole1,
                holePins.hole2,
                holePins.hole3,
                holePins.hole4,
                holePins.hole5,
                holePins.hole6,
                holePins.hole7,
                holePins.hole8,
                holePins.hole9).get(idx);
    }

    /**
     * Reads the first pin only, so that hole's list must exist and be non-empty.
     */
    public String getResourcePrefix(int holeIdx) {
        return getPins(holeIdx).get(0).holeCode;
    }

}
