/*
 * Gson maps the response's "data" array into a list of Course objects held in list.
 */
package co.draleria.apps.voya.HTTP.Responses;

import co.draleria.apps.voya.HTTP.Objects.Course;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseCourseList {
    @SerializedName("data")
    public List<Course> list;
}
