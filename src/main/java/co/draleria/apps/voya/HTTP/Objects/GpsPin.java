/*
 * Gson model for one point tied to a course, a course type and a hole; RestAPI.addGpsPin sends it
 * as the request body.
 */
package co.draleria.apps.voya.HTTP.Objects;

import com.google.gson.annotations.SerializedName;

public class GpsPin {
    @SerializedName("gc_id")
    public int gcID;
    @SerializedName("ct_id")
    public int ctID;
    @SerializedName("hole_id")
    public int holeID;
    @SerializedName("lon")
    public double lon;
    @SerializedName("lat")
    public double lat;
}
