/*
 * Gson model of one named point, with the ct_id and hole_no keys read into idxCourse and idxHole;
 * RestAPI.getNearbyPinLocations returns a list of these.
 */
package co.draleria.apps.voya.HTTP.Objects;

import com.google.gson.annotations.SerializedName;

public class NearbyPinLocations {

    @SerializedName("ct_id")
    public int idxCourse;

    @SerializedName("hole_no")
    public int idxHole;

    @SerializedName("lat")
    public double lat;

    @SerializedName("lon")
    public double lon;

    @SerializedName("pin_name")
    public String pinName;
}
