/*
 * A geographic point tagged with a PinType and tied to no view. setPositionGeo ignores null,
 * stores its own copy of the Location and notifies an optional move listener.
 */
package co.draleria.apps.voya.View.Navigation;

import android.location.Location;

import co.draleria.apps.voya.Enums.PinType;

public class SimplePin {
    private Location posGeo;
    private PinType pinType;
    private OnPositionListener onPositionListener;

    public void setPositionGeo(Location geo) {
        if (geo == null)
            return;

        posGeo = new Location(geo);

        if (onPositionListener != null)
            onPositionListener.onMove(this);
    }

    public float distanceTo(SimplePin pin) {
        // Both pins need a position set; the result is in meters, from Location.distanceTo.
        return posGeo.distanceTo(pin.getPositionGeo());
    }

    public PinType getPinType() {
        return pinType;
    }

    public Location getPositionGeo() {
        return posGeo;
    }

    public void setOnPositionListener(OnPositionListener onPositionListener) {
        this.onPositionListener = onPositionListener;
    }

    public void setPinType(PinType pinType) {
        this.pinType = pinType;
    }

    interface OnPositionListener {
        void onMove(SimplePin pin);
    }
}
