/*
 * Gson model of a note on one hole. Every field, ids included, is kept as a String, and several
 * field names differ from their JSON keys.
 */
package co.draleria.apps.voya.HTTP.Objects;

import com.google.gson.annotations.SerializedName;

public class Memo {
    @SerializedName("gc_id")
    public String gcId;
    @SerializedName("ct_id")
    public String ctId;
    @SerializedName("hole_no")
    public String holeNo;
    @SerializedName("memo")
    public String body;
    @SerializedName("last_update")
    public String dateTime;
    @SerializedName("mb_id")
    public String author;
}
