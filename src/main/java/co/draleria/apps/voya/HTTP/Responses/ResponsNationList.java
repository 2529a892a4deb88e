/*
 * Gson maps the response's "data" array into a list of Nation objects held in list.
 */
package co.draleria.apps.voya.HTTP.Responses;

import co.draleria.apps.voya.HTTP.Objects.Nation;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponsNationList {
    @SerializedName("data")
    public List<Nation> list;
}
