/*
 * Gson model of a nation entry: a numeric id and code plus the titleKr, titleEn and nationString
 * strings.
 */
package co.draleria.apps.voya.HTTP.Objects;

import com.google.gson.annotations.SerializedName;

public class Nation {

    @SerializedName("id")
    public int ID;
    @SerializedName("code")
    public int code;
    @SerializedName("title_kr")
    public String titleKr;
    @SerializedName("title_en")
    public String titleEn;

    @SerializedName("nationString")
    public String nationString;
}
