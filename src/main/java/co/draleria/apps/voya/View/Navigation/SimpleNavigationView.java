/*
 * Tracks a set of geographic pins keyed by PinType for one course and hole, and reports the
 * tee-to-hole-cup and GPS-to-hole-cup distances to the hosting ActivitySimpleNavigation and to a
 * centered TextView. When attached to the window it loads the hole's pins from GCWrapper, adds a
 * GPS placeholder and a hole cup copied from a green pin, and then applies the saved green
 * direction and offset. After that, setGreenDirection and setHoleCupOffset move the cup and
 * refresh the distance. updateGPSLocation moves the GPS pin and rechecks whether it lies within
 * the hole. setIndex must run before attach.
 */
package co.draleria.apps.voya.View.Navigation;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import co.draleria.apps.voya.Activity.CourseNavigation.ActivitySimpleNavigation;
import co.draleria.apps.voya.Data.GCWrapper;
import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Enums.HolecupOffset;
import co.draleria.apps.voya.Enums.PinType;
import co.draleria.apps.voya.HTTP.Objects.Pin;
import co.draleria.apps.voya.Helpers.Constants;
import co.draleria.apps.voya.Helpers.Maths;
import co.draleria.apps.voya.R;

import java.util.HashMap;

public class SimpleNavigationView extends FrameLayout {
    public static final String TAG = "SimpleNavigationView";
    public int idxCourse = 0, idxHole = 0;

    /**
     * Set in attach and cleared on detach, so distance reports only reach an attached activity.
     */
    private ActivitySimpleNavigation host;
    /**
     * Holds at most one pin per type; adding an existing type only moves that pin.
     */
    private final HashMap<PinType, SimplePin> pins = new HashMap<>();

    TextView tvDistanceCenter;

    private PinType greenDirection = PinType.GREENLEFT;
    private HolecupOffset holecupOffset = HolecupOffset.MID;
    private PinType followMode = PinType.GPS;
    private boolean isInboundGps = false;

    public SimpleNavigationView(Context context) {
        this(context, null);
    }

    public SimpleNavigationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleNavigationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called before the view is attached, because attach reads these indices.
     * notifyChangeDistance uses tvDistanceCenter, which is looked up here among the already
     * inflated children.
     */
    public void setIndex(int idxCourse, int idxHole) {
        this.idxCourse = idxCourse;
        this.idxHole = idxHole;
        tvDistanceCenter = findViewById(R.id.tvDistanceCenter);
    }

    /**
     * Returns null when the GCWrapper singleton does not exist yet, which makes onAttachedToWindow
     * skip attach.
     */
    private GCWrapper.Current getCurrent() {
        if (GCWrapper.getInstance() == null)
            return null;

        return GCWrapper.getInstance()
                .getCurrent(idxCourse, idxHole);
    }

    public boolean setGreenDirection(PinType greenDirection) {
        // Returns false and changes nothing when the hole has no pin of that type.
        if (!pins.containsKey(greenDirection))
            return false;

        setHoleCupPosition(greenDirection, holecupOffset);
        return true;
    }

    public void setHoleCupOffset(HolecupOffset holecupOffset) {
        setHoleCupPosition(greenDirection, holecupOffset);
    }

    /**
     * An unknown green direction keeps the previous one. The hole cup is copied from the chosen
     * green pin; a hole without green pins has no hole cup to move.
     */
    void setHoleCupPosition(PinType greenDirection, HolecupOffset holecupOffset) {
        if (pins.containsKey(greenDirection))
            this.greenDirection = greenDirection;

        // attach creates HOLECUP whenever a green pin exists. The offset is stored rather than
        // applied to the cup's location; the distance getters add it instead.
        if (pins.containsKey(this.greenDirection))
            pins.get(PinType.HOLECUP)
                .setPositionGeo(pins.get(this
                        .greenDirection)
                        .getPositionGeo());

        this.holecupOffset = holecupOffset;
        notifyChangeDistance();
    }

    /**
     * 핀 목록 읽어오는 함수
     */
    void attach() {
        LocalSettings localSettings = LocalSettings.getInstance(getContext());

        // These locals shadow the fields and hold the saved settings until the final
        // setHoleCupPosition call.
        PinType greenDirection = localSettings.getDefaultGreen();
        HolecupOffset holecupOffset = localSettings.getHoleCupOffset();

        // Duplicate pin types in the list collapse into one pin placed at the last location given.
        for (Pin pin : getCurrent().getPins())
            addPin(pin.getPinType(), pin.getLocation());

        // A placeholder GPS pin at 0,0 gives updateGPSLocation a pin to move. Until the first fix,
        // GPS distances are measured from that point.
        Location location = new Location("GPS");

        location.setLongitude(0);
        location.setLatitude(0);
        addPin(PinType.GPS, location);

        // Falls back to the right green when no left green pin exists; if neither exists, the
        // hole gets no hole cup.
        SimplePin greenPin = pins.get(PinType.GREENLEFT);
        if (greenPin == null) {
            this.greenDirection = PinType.GREENRIGHT;
            greenPin = pins.get(PinType.GREENRIGHT);
        }

        if (greenPin != null)
            addPin(PinType.HOLECUP, greenPin.getPositionGeo());

        setFollowMode(localSettings.getDefaultFollow());

        // The Context must be an ActivitySimpleNavigation. host is set before setHoleCupPosition
        // so that the first distance reaches the activity.
        host = (ActivitySimpleNavigation) getContext();
        host.setHoleInfo(idxCourse, idxHole);

        // If the saved direction has no pin, the direction chosen above stays. For example, a
        // saved GREENLEFT on a hole with only GREENRIGHT keeps GREENRIGHT.
        setHoleCupPosition(greenDirection, holecupOffset);
    }

    void addPin(PinType pinType, Location location) {
        SimplePin pin = pins.get(pinType);

        if (pin == null) {
            pin = new SimplePin();
            pin.setPinType(pinType);

            pins.put(pinType, pin);
        }

        pin.setPositionGeo(location);
    }

    public void notifyChangeDistance() {
        // With no tee or no hole cup this is Float.MAX_VALUE, and the int cast below then shows
        // Integer.MAX_VALUE.
        float distance = getDistanceTeeToHoleCup();

        if(host != null)
            host.setDistanceInfo(distance);

        int unit = LocalSettings.getInstance(getContext()).getDistanceUnit();

        String str;
        // The int cast truncates, so 150.7 m shows as 150m.
        if(unit == LocalSettings.METER)
            str = (int) distance + "m";
        else
            str = (int) Maths.meterToYard(distance) + "yd";

        tvDistanceCenter.setText(str);
    }

    public float getDistanceTeeToHoleCup() {
        SimplePin pi = pins.get(PinType.TEE);
        SimplePin pj = pins.get(PinType.HOLECUP);

        if (pi == null || pj == null)
            return Float.MAX_VALUE;

        // The straight-line distance between the two Locations, shifted by HolecupOffset.toInt().
        return pi.distanceTo(pj) + holecupOffset.toInt();
    }

    public float getDistanceGpsToHoleCup() {
        SimplePin pi = pins.get(PinType.GPS);
        SimplePin pj = pins.get(PinType.HOLECUP);

        if (pi == null || pj == null)
            return Float.MAX_VALUE;

        float distance = pi.distanceTo(pj);

        return distance + holecupOffset.toInt();
    }

    private float getDistanceGpsToTee() {
        SimplePin pi = pins.get(PinType.GPS);
        SimplePin pj = pins.get(PinType.TEE);

        if (pi == null || pj == null)
            return Float.MAX_VALUE;

        float distance = pi.distanceTo(pj);

        // The hole cup offset is added here too, so it appears on both sides of each comparison in
        // isGeoPosInbound.
        return distance + holecupOffset.toInt();
    }

    private boolean isGeoPosInbound() {
        // Inbound when the GPS pin is no farther from the cup, and no farther from the tee, than
        // the tee-to-cup length plus a margin; the offset cancels out. For example, with
        // tee-to-cup 300, a GPS pin 120 from the cup and 190 from the tee is inbound, and one 350
        // from the tee is not if the margin is under 50.
        return getDistanceTeeToHoleCup() + Constants.MARGIN_CHECK_INBOUND >= getDistanceGpsToHoleCup()
                && getDistanceTeeToHoleCup() + Constants.MARGIN_CHECK_INBOUND >= getDistanceGpsToTee();
    }

    public void updateGPSLocation(Location geo) {
        // Does nothing before attach has created the GPS pin. A null location leaves the pin where
        // it was, but the check still runs and is reported.
        SimplePin pin = pins.get(PinType.GPS);

        if (pin == null)
            return;

        pin.setPositionGeo(geo);

        isInboundGps = isGeoPosInbound();

        if(host != null)
            host.setGpsDistanceInfo(getDistanceGpsToHoleCup(), isInboundGps);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (getCurrent() != null)
            attach();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before super, so no later update reaches a detached host.
        host = null;
        super.onDetachedFromWindow();
    }

    public PinType getFollowMode() {
        return followMode;
    }

    public PinType getGreenDirection() {
        return greenDirection;
    }

    public HolecupOffset getHoleCupOffset() {
        return holecupOffset;
    }

    public int getIdxCourse() {
        return idxCourse;
    }

    public int getIdxHole() {
        return idxHole;
    }

    public boolean getIsInboundGps() {
        return isInboundGps;
    }

    public void setFollowMode(PinType followMode) {
        // Only stored here; attach sets it from the saved settings.
        this.followMode = followMode;
    }
}
