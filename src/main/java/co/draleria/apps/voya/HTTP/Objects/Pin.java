/*
 * Gson model of one pin on a hole. It holds two coordinate pairs, a radius and utmk values.
 * getLocation turns the v coordinate pair into an Android Location, using the name of the PinType
 * derived from pinType as the provider string.
 */
package co.draleria.apps.voya.HTTP.Objects;

import android.location.Location;

import co.draleria.apps.voya.Enums.PinType;

import com.google.gson.annotations.SerializedName;

public class Pin {

    @SerializedName("id")
    public int ID;

    @SerializedName("ct_id")
    public int ctID;

    @SerializedName("hole_no")
    public int holeNo;

    @SerializedName("hole_code")
    public String holeCode;

    @SerializedName("pin_type")
    public int pinType;

    @SerializedName("m_latitude")
    public double mLatitude;

    @SerializedName("m_longitude")
    public double mLongitude;

    @SerializedName("m_radius")
    public float mRadius;

    @SerializedName("v_latitude")
    public double vLatitude;

    @SerializedName("v_longitude")
    public double vLongitude;

    @SerializedName("utmkx")
    public double utmkx;

    @SerializedName("utmky")
    public double utmky;

    /**
     * Uses vLatitude and vLongitude, not the m pair. The provider string comes from
     * getPinType().name(), so this needs PinType.getEnum to return a constant for pinType.
     */
    public Location getLocation() {
        Location updatedLoc = new Location(getPinType().name());

        updatedLoc.setLongitude(vLongitude);
        updatedLoc.setLatitude(vLatitude);

        return updatedLoc;
    }

    public PinType getPinType() {
        return PinType.getEnum(pinType);
    }
}
