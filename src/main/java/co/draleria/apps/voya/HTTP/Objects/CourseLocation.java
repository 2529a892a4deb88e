package co.draleria.apps.voya.HTTP.Objects;

import com.google.gson.annotations.SerializedName;

public class CourseLocation {

    /**
     * Only the minimum corner of the course bounds is read, and it is exposed as the course's
     * lat/lon.
     */
    @SerializedName("min_lat")
    public double lat;
    @SerializedName("min_lon")
    public double lon;
}
