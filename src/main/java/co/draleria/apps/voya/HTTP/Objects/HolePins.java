/*
 * Gson model that maps the JSON keys hole_1 through hole_9 to nine pin lists. CourseType.getPins
 * picks one of them by zero-based index, so hole1 is index 0 and hole9 is index 8.
 */
package co.draleria.apps.voya.HTTP.Objects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HolePins {

    /**
     * Each of these lists stays null when its key is absent.
     */
    @SerializedName("hole_1")
    public List<Pin> hole1 = null;
    @SerializedName("hole_2")
    public List<Pin> hole2 = null;
    @SerializedName("hole_3")
    public List<Pin> hole3 = null;
    @SerializedName("hole_4")
    public List<Pin> hole4 = null;
    @SerializedName("hole_5")
    public List<Pin> hole5 = null;
    @SerializedName("hole_6")
    public List<Pin> hole6 = null;
    @SerializedName("hole_7")
    public List<Pin> hole7 = null;
    @SerializedName("hole_8")
    public List<Pin> hole8 = null;
    @SerializedName("hole_9")
    public List<Pin> hole9 = null;

}
