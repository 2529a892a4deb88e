/*
 * Shows a zoomable hole or green image with pin views laid over it, and measures distances between
 * those pins. When first laid out, the view reads the current hole's corner coordinates and pins,
 * and builds one PinView per PinType in its parent. Pins convert their positions between
 * latitude/longitude, bitmap pixels and screen pixels through the listener in this class. onDraw
 * then draws distance rings around the hole cup and labelled lines between pins, and
 * notifyChangeDistance sends the start-to-cup distance to the hosting activity. Follow mode and
 * GPS updates are passed on to childView, and the tee and hole cup positions are mirrored into a
 * linked view.
 */
package co.draleria.apps.voya.View.Navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.location.Location;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.draleria.apps.voya.Activity.CourseNavigation.ActivityCourseNavigation;
import co.draleria.apps.voya.Data.GCWrapper;
import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Data.Objects.DistanceInfo;
import co.draleria.apps.voya.Data.Objects.GCIndex;
import co.draleria.apps.voya.Data.Objects.PinResConfigure;
import co.draleria.apps.voya.Enums.HolecupOffset;
import co.draleria.apps.voya.Enums.NavMode;
import co.draleria.apps.voya.Enums.PinType;
import co.draleria.apps.voya.HTTP.Objects.Pin;
import co.draleria.apps.voya.Helpers.Constants;
import co.draleria.apps.voya.Helpers.Maths;
import co.draleria.apps.voya.Helpers.PointD;
import co.draleria.apps.voya.R;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.ortiz.touchview.OnTouchImageViewListener;
import com.ortiz.touchview.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NavigationView extends TouchImageView {

    public static final String TAG = "NavigationView";
    /**
     * Course and hole indices set by setIndex; getCurrent resolves them to the hole data that
     * attach, initPins and getPin read.
     */
    private final GCIndex currentIndex = new GCIndex();
    protected NavType navType = NavType.COURSE;
    private boolean isOnLayout;
    private ActivityCourseNavigation host;
    /**
     * Two-by-two array of hole or green corner locations. Entries [0][0]–[1][0] span the bitmap
     * width, [0][0]–[0][1] serve as the x reference edge, and [0][0] with [1][1] give the centre
     * used in bitmap-to-geo conversion.
     */
    private Location[][] geoCorners;
    private double boundBearing;
    /**
     * Metres per bitmap pixel, set in attach from the corner distance divided by the drawable's
     * intrinsic width.
     */
    private float bitmapPixelDistance = 1f;
    /**
     * Metres per screen pixel at the current zoom; recomputed on every zoom or pan through
     * onTouchImageViewListener.
     */
    private float screenPixelDistance = 1f;
    /**
     * At most one PinView per type; addPin reuses an existing entry rather than creating a second
     * view.
     */
    private final HashMap<PinType, PinView> pinViews = new HashMap<>();
    /**
     * Ordered pins joined by labelled lines for the IP route: tee, IP pins, then hole cup, in the
     * order addPin was called.
     */
    private final List<PinView> drawLineIP = new ArrayList<>();
    /**
     * Ordered pins for the landing route. Index 0 is the start pin (tee or GPS, swapped by
     * setFollowingTo), and the last entry is the hole cup that notifyChangeDistance measures to.
     */
    private final List<PinView> drawLineLanding = new ArrayList<>();
    private NavMode navMode = NavMode.VIEW;
    private PinType greenDirection = PinType.GREENLEFT;
    private HolecupOffset holecupOffset = HolecupOffset.MID;
    private PinType followMode = PinType.GPS;
    private boolean isInboundGps = false;
    private final NavigationPaintPreset paint;
    public NavigationView parentView;
    public NavigationView childView;

    /**
     * Fades the connecting lines and IP pins out after attach posts it. Each run lowers alpha by
     * 20 and reposts itself after 30 ms, so 255 reaches -5 after 13 steps and is clamped to 0. The
     * next run restores 255 and switches to VIEW mode, in which IP pins are not shown.
     */
    Runnable runnableFade = new Runnable() {
        private int alpha = 255;
        // Applies the same alpha to the line paint and to the drawable of each IP pin that exists.
        private void setAlpha(int alpha)
        {
            paint.setLineAlpha(alpha);
            PinView pinIP = pinViews.get(PinType.IP1);
            PinView pinIP2 = pinViews.get(PinType.IP2);
            PinView pinIP3 = pinViews.get(PinType.IP3);
            if(pinIP != null) pinViews.get(PinType.IP1).getDrawable().setAlpha(alpha);
            if(pinIP2 != null) pinViews.get(PinType.IP2).getDrawable().setAlpha(alpha);
            if(pinIP3 != null) pinViews.get(PinType.IP3).getDrawable().setAlpha(alpha);

        }

        @Override
        public void run() {

            if (alpha > 0) {
                // alpha here is the field, so the assignment on the following line stores the same
                // value again; the field carries the countdown between posted runs.
                alpha -= 20;
                this.alpha = alpha;
                setAlpha(Math.max(alpha, 0));
                invalidate();
                new android.os.Handler().postDelayed(this, 30);
            } else {
                this.alpha = 255;
                setNavMode(NavMode.VIEW);
                // Restores full opacity only after the mode switch has hidden the IP pins, so they
                // reappear opaque the next time APPROACH mode shows them.
                setAlpha(alpha);
            }
        }
    };

    /**
     * Coordinate conversions handed to every PinView, so each pin positions itself with this
     * view's geo corners and current zoom.
     */
    private final PinView.OnTransformCoordinateListener onTransformCoordinateListener =
            new PinView.OnTransformCoordinateListener() {
                @Override
                public boolean geoInboundBitmap(Location geoPos) {
                    return isGeoPosInboundBitmap(geoPos);
                }

                @Override
                public PointD geoToBitmap(Location geoPos) {
                    return transformCoordGeoToBitmap(geoPos);
                }

                @Override
                public LatLng bitmapToGeo(PointD bitmapPos) {
                    return transformCoordBitmapToGeo(bitmapPos);
                }

                @Override
                public PointF screenToBitmap(float x, float y, boolean ignoreTrn) {
                    return transformCoordTouchToBitmap(x, y, ignoreTrn);
                }

                // invalidate is called here, because PinView only draws pins, and NavigationView draws lines connecting them
                // and they need to be changed together
                @Override
                public PointF bitmapToScreen(float x, float y) {
                    invalidate();
                    return transformCoordBitmapToTouch(x, y);
                }
            };

    /**
     * Runs after the image is zoomed or panned. It moves every pin to its new screen spot and
     * refreshes metres per screen pixel, so rings and labels match the new scale.
     */
    private final OnTouchImageViewListener onTouchImageViewListener = () -> {
        for(PinView pin : pinViews.values()) pin.updateScreenPosition();
        setScreenPixelDistance();
        invalidate();
    };

    /**
     * With one finger and no zoom, the touch is consumed and a lift counts as a click. Otherwise
     * the grandparent is asked not to intercept, so pinch and pan gestures stay with this view.
     */
    private final View.OnTouchListener onTouchListener = (v, event) -> {
        ViewGroup parent = ((ViewGroup) getParent().getParent());
        if ((event.getPointerCount() < 2) && !(getCurrentZoom() > 1)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            return true;
        }
        parent.requestDisallowInterceptTouchEvent(true);
        return false;
    };

    /**
     * Row labels read once from resources and drawn beside every labelled line.
     */
    private final String txtDistFlat = getContext().getString(R.string.distance_title_distance);
    private final String txtHeightDiff = getContext().getString(R.string.distance_title_height);
    private String txtDist;


    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Zoom is limited to 1x–2.5x. isOnLayout starts false, so the first attach waits for onLayout.
     */
    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new NavigationPaintPreset(context);
        setOnTouchImageViewListener(onTouchImageViewListener);
        setOnTouchListener(onTouchListener);
        setMinZoom(1f);
        setMaxZoom(2.5f);
        setScaleType(ScaleType.CENTER_CROP);
        isOnLayout = false;
    }


    public enum NavType {
        COURSE,
        GREEN
    }

    public void setIndex(int idxCourse, int idxHole) {
        currentIndex.idxCourse = idxCourse;
        currentIndex.idxHole = idxHole;
    }

    public int getIdxCourse() {
        return currentIndex.idxCourse;
    }

    public int getIdxHole() {
        return currentIndex.idxHole;
    }

    public PinView getHoleCup() {
        return pinViews.get(PinType.HOLECUP);
    }

    public PinView getGps() {
        return pinViews.get(PinType.GPS);
    }

    public PinView getTee() {
        return pinViews.get(PinType.TEE);
    }

    /**
     * Only TEE switches the start pin at once. For GPS, the switch happens in updateGPSLocation
     * once a fix inside the image arrives. The new mode is pushed to childView, whose own equality
     * check stops repeated propagation.
     */
    public void setFollowMode(PinType mode) {
        if (mode == followMode) return;
        followMode = mode;
        if (mode == PinType.TEE) {
            setFollowingTo(PinType.TEE);
        }

        if (childView != null) {
            childView.setFollowMode(mode);
        }

    }

    /**
     * Makes the given pin the start of the landing route and moves the distance listener from the
     * old start pin to it. It does nothing before attach has filled drawLineLanding, or when the
     * pin does not exist.
     */
    public void setFollowingTo(PinType pinType) {

        if (drawLineLanding.isEmpty()) return;
        PinView pinView = pinViews.get(pinType);
        PinView currentPin = drawLineLanding.get(0);
        if (pinView == null) return;
        // Already visible with a listener means it is already the start pin, so nothing is redone.
        if (pinView.getPinType() == pinType && pinView.getVisibility() == View.VISIBLE && pinView.onChangePositionListener != null)
            return;
        currentPin.onChangePositionListener = null;
        if (pinType == PinType.TEE) {

            // Leaving GPS for the tee hides the GPS pin by default; going the other way keeps the
            // tee shown.
            currentPin.setDefaultVisibility(false);

        }
        pinView.setDefaultVisibility(true);
        pinView.onChangePositionListener = pin -> notifyChangeDistance();
        drawLineLanding.set(0, pinView);
        // Re-applies the current mode so the newly shown or hidden pins take effect, then reports
        // the new distance.
        setNavMode(navMode);
        notifyChangeDistance();

    }


    /**
     * Returns false without moving anything when that green pin is missing or has no geo position;
     * otherwise the cup is placed from it with the current offset.
     */
    public boolean setGreenDirection(PinType pinType) {
        if (!pinViews.containsKey(pinType) || pinViews.get(pinType).getPositionGeo() == null) return false;
        setHoleCupPosition(pinType, holecupOffset);
        return true;
    }

    public void setHoleCupOffset(HolecupOffset offset) {
        setHoleCupPosition(greenDirection, offset);
    }

    /**
     * Copies the GPS pin's bitmap position to the hole cup; no change when there is no GPS pin.
     */
    public void setHoleCupPositionToGpsPosition() {
        PinView pinView = pinViews.get(PinType.GPS);
        if (pinView == null) return;
        setHoleCupPosition(pinViews.get(PinType.GPS).getPositionBitmap());
    }


    private void setHoleCupPosition(PointD bitmapPosition) {
        PinView pinView = pinViews.get(PinType.HOLECUP);
        if (pinView == null) return;
        pinView.setPositionBitmap(bitmapPosition, true);
    }

    public void setHoleCupPosition(Location geoPos) {
        PinView pinView = pinViews.get(PinType.HOLECUP);
        if (pinView == null) return;
        pinView.setPositionGeo(geoPos, true);
    }

    /**
     * Places the hole cup at the chosen green pin shifted down the bitmap by the offset, read as
     * metres and converted to pixels. For example, offset 10 with 0.5 m per pixel adds 20 to y. An
     * unknown pin type keeps the previous greenDirection.
     */
    private void setHoleCupPosition(PinType pinType, HolecupOffset offset) {

        if (pinViews.containsKey(pinType)) greenDirection = pinType;
        PinView pinView = pinViews.get(greenDirection);
        if (pinView == null) return;

        float y = ((float) offset.toInt()) / bitmapPixelDistance;
        PointD pnt = pinView.getPositionBitmap();
        pnt.y += y;

        holecupOffset = offset;
        setHoleCupPosition(pnt);

    }


    /**
     * Each pin decides its own visibility from the mode; the redraw then updates lines and rings.
     */
    public void setNavMode(NavMode newMode) {
        navMode = newMode;
        for (PinView pinView : pinViews.values()) {
            pinView.updateVisibility(navMode);
        }
        invalidate();
    }


    /**
     * Shows or hides the container holding this view and its pins, not the view itself.
     */
    public void setParentVisibility(boolean visible) {
        ((View) getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean getParentVisibility() {
        return ((View) getParent()).getVisibility() == View.VISIBLE;
    }

    /**
     * Gives the generic TEE pin the coordinates of the tee box chosen in settings. The red setting
     * falls back to yellow, white, blue and then black when the red pin is missing. Other settings
     * change nothing when their pin is absent.
     */
    private void initPins()
    {
        if (getCurrent() == null) return;
        List<Pin> pins = getCurrent().getPins();
        for (Pin pin : pins) {
        if(pin.getPinType() == PinType.TEE){

            int teebox = LocalSettings.getInstance(getContext()).getTeebox();
            Pin teeLTPin = getPin(PinType.TEE_BLACK);
            Pin teeLBPin = getPin(PinType.TEE_BLUE);
            Pin teeLWPin = getPin(PinType.TEE_WHITE);
            Pin teeLYPin = getPin(PinType.TEE_YELLOW);
            Pin teeLRPin = getPin(PinType.TEE_RED);

            if (teebox == PinType.TEE_BLACK.toInt() && teeLTPin != null) {
                pin.vLatitude = teeLTPin.vLatitude;
                pin.vLongitude = teeLTPin.vLongitude;
            } else if (teebox == PinType.TEE_BLUE.toInt() && teeLBPin != null) {
                pin.vLatitude = teeLBPin.vLatitude;
                pin.vLongitude = teeLBPin.vLongitude;
            } else if (teebox == PinType.TEE_WHITE.toInt() && teeLWPin != null) {
                pin.vLatitude = teeLWPin.vLatitude;
                pin.vLongitude = teeLWPin.vLongitude;
            } else if (teebox == PinType.TEE_YELLOW.toInt() && teeLYPin != null) {
                pin.vLatitude = teeLYPin.vLatitude;
                pin.vLongitude = teeLYPin.vLongitude;
            } else if (teebox == PinType.TEE_RED.toInt()) {
                if(teeLRPin != null) {
                    pin.vLatitude = teeLRPin.vLatitude;
                    pin.vLongitude = teeLRPin.vLongitude;
                }
                else if(teeLYPin != null) {
                    pin.vLatitude = teeLYPin.vLatitude;
                    pin.vLongitude = teeLYPin.vLongitude;
                }
                else if(teeLWPin != null) {
                    pin.vLatitude = teeLWPin.vLatitude;
                    pin.vLongitude = teeLWPin.vLongitude;
                }
                else if(teeLBPin != null) {
                    pin.vLatitude = teeLBPin.vLatitude;
                    pin.vLongitude = teeLBPin.vLongitude;
                }
                else if(teeLTPin != null) {
                    pin.vLatitude = teeLTPin.vLatitude;
                    pin.vLongitude = teeLTPin.vLongitude;
                }

            }
        }
    }
    }

    /**
     * Builds all pins and transforms for the current hole. It runs from the first onLayout and
     * again on each later attach to a window. Early returns leave no pins when there is no hole
     * data, or when a GREEN view has no detailed green data.
     */
    void attach() {

        initPins();
        LocalSettings localSettings = LocalSettings.getInstance(getContext());
        PinType defaultGreen = localSettings.getDefaultGreen();
        HolecupOffset defaultOffset = localSettings.getHoleCupOffset();

        host = ((ActivityCourseNavigation) getContext());

        // Lines and default visibility are reset, so a repeated attach rebuilds routes instead of
        // appending to old ones.
        drawLineIP.clear();
        drawLineLanding.clear();
        for (PinView pinView : pinViews.values()) {
            pinView.setDefaultVisibility(false);
        }
        setZoom(1.0f);

        GCWrapper.Current current = getCurrent();
        if (current == null) return;

        // Only the COURSE view's container starts visible; a GREEN view stays hidden until shown
        // elsewhere.
        setParentVisibility(navType == NavType.COURSE);
        if (navType == NavType.GREEN && !current.hasDetailedGreenData()) return;


        geoCorners = navType == NavType.COURSE ? current.getHoleGeoCorners() :current.getGreenGeoCorners();

        // Bearing of the bitmap's width edge; bitmap-to-geo conversion adds it to each pixel
        // direction.
        boundBearing = geoCorners[0][0].bearingTo(geoCorners[1][0]);

        // Bitmap scale must be set before screen scale, since the latter divides it by the
        // on-screen pixel size.
        setBitmapPixelDistance();
        setScreenPixelDistance();
        List<Pin> pins = current.getPins();
        // Same tee-box mapping as initPins but without the red fallback chain.
        for (Pin pin : pins) {
            if(pin.getPinType() == PinType.TEE){

                int teebox = LocalSettings.getInstance(getContext()).getTeebox();
                Pin teeLTPin = getPin(PinType.TEE_BLACK);
                Pin teeLBPin = getPin(PinType.TEE_BLUE);
                Pin teeLWPin = getPin(PinType.TEE_WHITE);
                Pin teeLYPin = getPin(PinType.TEE_YELLOW);
                Pin teeLRPin = getPin(PinType.TEE_RED);

                if (teebox == PinType.TEE_BLACK.toInt() && teeLTPin != null) {
                    pin.vLatitude = teeLTPin.vLatitude;
                    pin.vLongitude = teeLTPin.vLongitude;
                } else if (teebox == PinType.TEE_BLUE.toInt() && teeLBPin != null) {
                    pin.vLatitude = teeLBPin.vLatitude;
                    pin.vLongitude = teeLBPin.vLongitude;
                } else if (teebox == PinType.TEE_WHITE.toInt() && teeLWPin != null) {
                    pin.vLatitude = teeLWPin.vLatitude;
                    pin.vLongitude = teeLWPin.vLongitude;
                } else if (teebox == PinType.TEE_YELLOW.toInt() && teeLYPin != null) {
                    pin.vLatitude = teeLYPin.vLatitude;
                    pin.vLongitude = teeLYPin.vLongitude;
                } else if (teebox == PinType.TEE_RED.toInt() && teeLRPin != null) {
                    pin.vLatitude = teeLRPin.vLatitude;
                    pin.vLongitude = teeLRPin.vLongitude;
                }

            }
        }
        for (Pin pin : pins) {


            addPin(pin.getPinType(), pin.getLocation());
        }


        // GPS pin starts at latitude and longitude 0 until the first fix arrives through
        // updateGPSLocation.
        Location nullLoc = new Location("GPS");
        nullLoc.setLongitude(0);
        nullLoc.setLatitude(0);

        // The green-left pin is used unless it is missing or its latitude is 0, in which case
        // green-right is used.
        PinView pinLeft = pinViews.get(PinType.GREENLEFT);
        if (pinLeft == null || pinLeft.getPositionGeo() == null || pinLeft.getPositionGeo().getLatitude() == 0) {
            greenDirection = PinType.GREENRIGHT;
            pinLeft = pinViews.get(PinType.GREENRIGHT);
        }
        PinView pinTee = pinViews.get(PinType.TEE);

        // Landing, carry and ball start on the tee. Tee, landing and cup are appended to
        // drawLineLanding in that order, so index 0 is the tee and the last entry is the cup.
        addPin(PinType.GPS, nullLoc);
        addPin(PinType.LANDING, pinTee.getPositionGeo());
        if (pinLeft != null) addPin(PinType.HOLECUP, pinLeft.getPositionGeo());
        addPin(PinType.CARRY, pinTee.getPositionGeo());
        addPin(PinType.BALL, pinTee.getPositionGeo());


        // Defaults from settings override the green chosen above whenever that pin type exists.
        setHoleCupPosition(defaultGreen, defaultOffset);

        PinView pinHoleCup = pinViews.get(PinType.HOLECUP);
        PinView pinLP = pinViews.get(PinType.LANDING);
        if (pinHoleCup == null || pinLP == null) return;
        // Landing goes halfway between tee and cup in bitmap pixels; tee (100, 900) and cup (300,
        // 100) give (200, 500).
        double lpX = (pinTee.getPositionBitmap().x + pinHoleCup.getPositionBitmap().x) * 0.5;
        double lpY = (pinTee.getPositionBitmap().y + pinHoleCup.getPositionBitmap().y) * 0.5;
        pinLP.setPositionBitmap(new PointD(lpX, lpY));
        pinHoleCup.onChangePositionListener = pinView -> notifyChangeDistance();

        setFollowMode(localSettings.getDefaultFollow());
        // Starts in APPROACH mode so IP lines show; runnableFade, posted 2.5 s later, fades them
        // and returns to VIEW.
        setNavMode(NavMode.APPROACH);


        // Each call replaces the same two listeners, so when both linked views exist, only
        // childView stays in sync.
        setPinViewCallbacks(parentView);
        setPinViewCallbacks(childView);

        new android.os.Handler().postDelayed(runnableFade, 2500);

        // Re-applies the green direction from the hole's own pins, falling back to the other side
        // when the preferred pin is absent.
        GCWrapper.Current currentTemp = currentIndex.getCurrent();
        if(greenDirection == PinType.GREENLEFT)
        {
            if(currentTemp.getPin(PinType.GREENLEFT) != null)
                setGreenDirection(PinType.GREENLEFT);
            else
                setGreenDirection(PinType.GREENRIGHT);
        }
        else
        {
            if(currentTemp.getPin(PinType.GREENRIGHT) != null)
                setGreenDirection(PinType.GREENRIGHT);
            else
                setGreenDirection(PinType.GREENLEFT);
        }

    }

    /**
     * Creates the view for a type on first use and sets its position on every call. Each call also
     * appends the pin to the line lists again, so a type passed twice appears twice in a route.
     */
    void addPin(PinType type, Location location) {
        PinView pinView = pinViews.get(type);
        if (pinView == null) {
            pinView = new PinView(getContext());
            pinView.setPinType(type);
            pinView.onTransformCoordinateListener = onTransformCoordinateListener;
            pinView.setId(View.generateViewId());
            pinView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            PinResConfigure pinResCfg = GCWrapper.getInstance().getPinConfigure(type);

            pinView.setImageResource(pinResCfg.resID);
            pinView.setPivot(pinResCfg.pivot);

            // Only tee, landing, hole cup and IP pins are editable.
            pinView.isEditable = type == PinType.TEE || type == PinType.LANDING || type == PinType.HOLECUP
                    || type == PinType.IP1 || type == PinType.IP2 || type == PinType.IP3;

            if (type == PinType.TEE || type == PinType.HOLECUP || type == PinType.GPS || type == PinType.CARRY || type == PinType.BALL) {
                // visibleMode is a bit mask of NavMode values. Tee, cup, GPS, carry and ball may
                // show in every mode, IP pins only in APPROACH, and landing only in DISTANCE.
                pinView.visibleMode = NavMode.VIEW.toInt() | NavMode.DISTANCE.toInt() | NavMode.APPROACH.toInt();
            }
            if (type == PinType.IP1 || type == PinType.IP2 || type == PinType.IP3) {
                pinView.visibleMode = NavMode.APPROACH.toInt();
            }
            if (type == PinType.LANDING) {
                pinView.visibleMode = NavMode.DISTANCE.toInt();
            }

            final ViewGroup parent = (ViewGroup) getParent();

            final PinView pinView_ = pinView;
            // The child view is added to the parent on a later pass of its message queue, but it
            // is registered in the map at once so later calls find it.
            parent.post(() -> parent.addView(pinView_));
            pinViews.put(type, pinView);

        }

        // GPS, carry and ball stay hidden until GPS, carry or follow logic shows them.
        pinView.setDefaultVisibility(
                !(type == PinType.GPS || type == PinType.CARRY || type == PinType.BALL));
        pinView.setPositionGeo(location);

        if (type == PinType.TEE || type == PinType.IP1 || type == PinType.IP2 || type == PinType.IP3 || type == PinType.HOLECUP)
            drawLineIP.add(pinView);
        if (type == PinType.TEE || type == PinType.LANDING || type == PinType.HOLECUP)
            drawLineLanding.add(pinView);



    }

    /**
     * Makes moves of this view's hole cup and tee copy their geo position to the same pins in the
     * linked view. No-op for a null view.
     */
    private void setPinViewCallbacks(NavigationView view) {

        if (view == null) return;
        getHoleCup().onSyncPositionListener = pinView -> {
            final PinView pinView_ = view.getHoleCup();
            if (pinView_ != null)
                pinView_.setPositionGeo(pinView.getPositionGeo());
        };

        getTee().onSyncPositionListener = pinView -> {
            final PinView pinView_ = view.getTee();
            if (pinView_ != null)
                pinView_.setPositionGeo(pinView.getPositionGeo());
        };
    }

    private void setBitmapPixelDistance() {
        // Width-edge length in metres over intrinsic width: 300 m across 1500 px gives 0.2 m per
        // pixel.
        bitmapPixelDistance = geoCorners[0][0].distanceTo(geoCorners[1][0]) / getDrawable().getIntrinsicWidth();
    }

    private void setScreenPixelDistance() {
        // The screen distance between bitmap points (0,0) and (1,0) is screen pixels per bitmap
        // pixel. At 2 screen pixels each, 0.2 m per bitmap pixel becomes 0.1 m per screen pixel.
        PointF pntA = transformCoordBitmapToTouch(0, 0);
        PointF pntB = transformCoordBitmapToTouch(1, 0);
        screenPixelDistance = bitmapPixelDistance / Maths.getDistance(pntA, pntB);
    }

    /**
     * Sends the distance from the landing route's start pin to its last pin, the cup. host is
     * checked again inside the runnable because a detach before it runs sets host to null.
     */
    public void notifyChangeDistance() {

        if (host == null || drawLineLanding.isEmpty()) return;
        host.runOnUiThread(new Runnable() {
            public void run() {
                PinView pin0 = drawLineLanding.get(0);
                PinView pinLast = drawLineLanding.get(drawLineLanding.size() - 1);
                DistanceInfo distance = new DistanceInfo(pin0, pinLast);
                if (host != null)
                    host.setDistanceInfo(distance);
            }
        });

    }

    /**
     * Screen pixel distance converted to metres at the current zoom.
     */
    private float getScreenFlatDistanceTo(PointF v, PointF w) {
        return Maths.getDistance(v, w) * screenPixelDistance;
    }


    /**
     * A null position, or one whose converted point falls outside 0..width and 0..height of the
     * drawable, counts as outside.
     */
    public boolean isGeoPosInboundBitmap(Location geoPos) {
        if (geoPos == null) return false;
        PointD point = transformCoordGeoToBitmap(geoPos);
        double maxX = getDrawable().getIntrinsicWidth();
        double maxY = getDrawable().getIntrinsicHeight();
        return (point.x >= 0 && point.x <= maxX && point.y >= 0 && point.y <= maxY);
    }

    /**
     * Converts a location to pixels from its signed distances in metres to two image edges. x is
     * measured from the edge [0][0]–[0][1] and y from the edge [1][0]–[0][0], each divided by
     * metres per pixel; negative values fall outside the image.
     */
    private PointD transformCoordGeoToBitmap(Location geoPos) {
        double bmpX = getDistanceFromLineSegment(geoCorners[0][0], geoCorners[0][1], geoPos) / bitmapPixelDistance;
        double bmpY = getDistanceFromLineSegment(geoCorners[1][0], geoCorners[0][0], geoPos) / bitmapPixelDistance;
        return new PointD(bmpX, bmpY);
    }

    private LatLng transformCoordBitmapToGeo(PointD bitmapPos) {
        // Bitmap y grows downward, so it is flipped before the angle from the centre is taken.
        PointD flippedPos = new PointD(bitmapPos.x, getDrawable().getIntrinsicHeight() - bitmapPos.y);

        PointD center = new PointD(getDrawable().getIntrinsicWidth() * 0.5, getDrawable().getIntrinsicHeight() * 0.5);


        // The clockwise angle from the image centre, less 90, is added to the width edge's bearing
        // and clamped, giving a compass bearing for the offset.
        double bearing = Maths.getDegreesCW(center, flippedPos) - 90;
        bearing = Maths.getClampedDegrees(boundBearing + bearing);
        double distance = center.lengthTo(flippedPos) * bitmapPixelDistance;
        // Geo centre is the plain average of two opposite corners, which the offset is applied
        // from.
        double centerGeoLat = (geoCorners[0][0].getLatitude() + geoCorners[1][1].getLatitude()) * 0.5;
        double centerGeoLng = (geoCorners[0][0].getLongitude() + geoCorners[1][1].getLongitude()) * 0.5;
        LatLng latLng = new LatLng(centerGeoLat, centerGeoLng);
        return SphericalUtil.computeOffset(latLng, distance, bearing);
    }

    /**
     * Returns the perpendicular distance in metres from geoPos to the line through p0 and p1,
     * signed by side. The sign comes from a cross product on longitude and latitude: positive is
     * one side, zero or less the other.
     */
    private double getDistanceFromLineSegment(Location p0, Location p1, Location geoPos) {
        double x0 = p0.getLongitude();  // X as Longitude
        double y0 = p0.getLatitude();   // Y as Latitude
        double x1 = p1.getLongitude();  // X as Longitude
        double y1 = p1.getLatitude();   // Y as Latitude
        double x2 = geoPos.getLongitude();  // X as Longitude
        double y2 = geoPos.getLatitude();   // Y as Latitude

        int d = ((x1 - x0) * (y2 - y0) - (y1 - y0) * (x2 - x0)) > 0 ? 1 : 0;

        double a = p0.distanceTo(p1);
        double b = p0.distanceTo(geoPos);
        double c = p1.distanceTo(geoPos);
        double s = (a + b + c) * 0.5;
        // Heron's formula gives the triangle area, and height = 2·area / base. Sides a=3, b=4, c=5
        // give s=6, area=6 and distance 4.
        double dist = 2 * Math.sqrt(s * (s - a) * (s - b) * (s - c)) / a;
        return d == 0 ? -dist : dist;
    }

    /**
     * Moves the GPS pin; does nothing until attach has created the GPS, carry and ball pins. Only
     * a fix inside the image while in GPS follow mode makes GPS the route start; otherwise the tee
     * is used. The location is passed on to childView.
     */
    public void updateGPSLocation(Location location) {
        PinView pinGPS = pinViews.get(PinType.GPS);
        PinView pinCarry = pinViews.get(PinType.CARRY);
        PinView pinBall = pinViews.get(PinType.BALL);
        if (pinGPS == null || pinCarry == null || pinBall == null) return;

        isInboundGps = isGeoPosInboundBitmap(location);

        if (followMode == PinType.GPS && isInboundGps) {

            pinGPS.setPositionGeo(location);
            setFollowingTo(PinType.GPS);
            // Ball is shown only when carry is active and the new GPS position is more than 10 m
            // from it; the ball then snaps to the GPS position.
            boolean drawCarry = getScreenFlatDistanceTo(pinCarry.getScreenPosition(), pinGPS.getScreenPosition()) > 10 &&
                    pinCarry.getDefaultVisibility();
            pinBall.setDefaultVisibility(drawCarry);
            pinBall.setPositionBitmap(pinGPS.getPositionBitmap());
            // Ball visibility is refreshed here directly because its default visibility may have
            // changed.
            pinBall.updateVisibility(navMode);

        } else {

            // Outside the image or in tee mode, the start pin reverts to the tee, yet the GPS pin
            // still moves.
            setFollowingTo(PinType.TEE);
            pinGPS.setPositionGeo(location);
        }


        if (childView != null) childView.updateGPSLocation(location);
    }

    /**
     * Works as a two-step toggle. The first call with GPS inside the image drops the carry marker
     * at the GPS position and returns RESULT_CARRY_SET_STARTING. The next call returns the metres
     * from the marker to the current GPS position and hides the marker. GPS outside the image
     * hides the marker and returns RESULT_CARRY_NOT_INBOUND.
     */
    public float getCarryDistance() {

        float distance = Constants.RESULT_CARRY_NOT_INBOUND;
        PinView pinGPS = pinViews.get(PinType.GPS);
        PinView pinCarry = pinViews.get(PinType.CARRY);

        if (!isGeoPosInboundBitmap(pinGPS.getPositionGeo())) {
            pinCarry.setDefaultVisibility(false);
        } else if (!pinCarry.getDefaultVisibility()) {
            pinCarry.setPositionBitmap(pinGPS.getPositionBitmap());
            pinCarry.setDefaultVisibility(true);
            distance = Constants.RESULT_CARRY_SET_STARTING;
        } else {
            distance = getScreenFlatDistanceTo(pinCarry.getScreenPosition(), pinGPS.getScreenPosition());
            pinCarry.setDefaultVisibility(false);
        }
        pinCarry.updateVisibility(navMode);
        return distance;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw Distance Circle
        PinView holeCupPin = pinViews.get(PinType.HOLECUP);
        if (holeCupPin != null)
            drawCircles(canvas, holeCupPin);

        // Route lines and the carry line are drawn only in COURSE views; rings and tee markers are
        // drawn in both.
        if (navType == NavType.COURSE) {
            drawLineConnect(canvas, drawLineIP);
            drawLineConnect(canvas, drawLineLanding);

            PinView carry = pinViews.get(PinType.CARRY);
            PinView gps = pinViews.get(PinType.GPS);

            if (carry != null && gps != null && carry.getDefaultVisibility()) {
                // The carry-to-GPS line is drawn without distance labels.
                drawLine(canvas, carry, gps, false);
            }
        }


        // For idx 1 to 5, looks up PinType.getEnum(50 + idx) and draws a 15 px circle in the
        // black, blue, white, yellow or red tee paint respectively.
        for( int idx = 1; idx <= 5; ++idx )
        {
            PinView pin1 = pinViews.get(PinType.getEnum((50 + idx)));
            if( pin1 != null && pin1.getDefaultVisibility() )
            {
                float x = pin1.getScreenPosition().x;
                float y = pin1.getScreenPosition().y;
                switch( idx ) {
                    case 1: {
                        canvas.drawCircle(x,y, 15, paint.circleTeeBlack);
                        break;
                    }
                    case 2: {
                        canvas.drawCircle(x,y, 15, paint.circleTeeBlue);
                        break;
                    }
                    case 3: {
                        canvas.drawCircle(x,y, 15, paint.circleTeeWhite);
                        break;
                    }
                    case 4: {
                        canvas.drawCircle(x,y, 15, paint.circleTeeYellow);
                        break;
                    }
                    case 5: {
                        canvas.drawCircle(x,y, 15, paint.circleTeeRed);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Joins consecutive pins and labels each segment. A pair is skipped unless both pins are
     * visible, so a hidden middle pin breaks the route there. Routes of two or fewer pins are
     * drawn only in APPROACH mode.
     */
    private void drawLineConnect(Canvas canvas, List<PinView> pinViews) {
        int count = pinViews.size();
        if (count <= 2 && navMode != NavMode.APPROACH)
            return;

        for (int idx = 0; idx < count - 1; idx++) {
            PinView pin0 = pinViews.get(idx);
            PinView pin1 = pinViews.get(idx + 1);
            if (pin0.getVisibility() == View.VISIBLE && pin1.getVisibility() == View.VISIBLE) {
                drawLine(canvas, pin0, pin1, true);
            }
        }

    }


    /**
     * Draws 11 rings around the hole cup, spaced by the COURSE or GREEN stride in the chosen unit.
     * The label keeps the unit value, while the radius uses metres divided by metres per screen
     * pixel. Labels sit 20 px inside the bottom of each ring.
     */
    private void drawCircles(Canvas canvas, PinView holeCupPin) {
        PointF pntCircle = holeCupPin.getScreenPosition();
        int unit = LocalSettings.getInstance(getContext()).getDistanceUnit();
        int stride = navType == NavType.COURSE ? Constants.COURSE_UNIT_CIRCLE_DISTANCE : Constants.GREEN_UNIT_CIRCLE_DISTANCE;

        for (int m = 1; m < 12; m++) {
            float dist = stride * m;

            // unit 100 means meters, anything else is yards
            if (unit != LocalSettings.METER)
                dist = Maths.yardToMeter(dist);

            float radius = dist / screenPixelDistance;
            canvas.drawCircle(pntCircle.x, pntCircle.y, radius, paint.circle);
            String txt = unit == LocalSettings.METER ? String.format(Locale.getDefault(), "%.0fm", stride * (float) m) :
                    String.format(Locale.getDefault(), "%.0fyd", stride * (float) m);
            txtDist = txt;
            float baseline = pntCircle.y + radius - 20;
            canvas.drawText(txt, pntCircle.x, baseline, paint.textCircle);

        }

    }

    /**
     * Draws the segment and, when isTotal is set, three text rows near its midpoint. The rows are
     * the corrected distance in large text, then the flat distance and then the height difference,
     * each with its label. Every text is drawn twice, outline then fill, for contrast. A negative
     * height difference is blue, anything else red.
     */
    private void drawLine(Canvas canvas, PinView pin0, PinView pin1, boolean isTotal) {
        PointF pnt0 = pin0.getScreenPosition();
        PointF pnt1 = pin1.getScreenPosition();
        canvas.drawLine(pnt0.x, pnt0.y, pnt1.x, pnt1.y, paint.line);


        if(!isTotal) return;

        DistanceInfo distance = new DistanceInfo(pin0, pin1);
        String distTotal = distance.getDistFlatString(getContext());
        String distCorr = distance.getDistCorrectionString(getContext());
        String heightDiff = distance.getHeightDiffString(getContext());

        float baseX = (pnt0.x + pnt1.x) * 0.5f;
        float baseY = (pnt0.y + pnt1.y) * 0.5f;

        float rowOffset = 80;
        canvas.drawText(distCorr, baseX + rowOffset, baseY, paint.textLineLargeStroke);
        canvas.drawText(distCorr, baseX + rowOffset, baseY, paint.textLineLargeFill);
        float labelX = 30;
        canvas.drawText(txtDistFlat, baseX + labelX,
                baseY + rowOffset, paint.textLineSmallStroke);
        canvas.drawText(txtDistFlat, baseX + labelX,
                baseY + rowOffset, paint.textLineSmallFillBlack);
        float valueX = 220;
        canvas.drawText(distTotal, baseX + valueX, baseY + rowOffset,
                paint.textLineSmallStroke);
        canvas.drawText(distTotal, baseX + valueX, baseY + rowOffset,
                paint.textLineSmallFillRed);
        float heightRowY = 135;
        canvas.drawText(txtHeightDiff, baseX + labelX,
                baseY + heightRowY, paint.textLineSmallStroke);
        canvas.drawText(txtHeightDiff, baseX + labelX,
                baseY + heightRowY, paint.textLineSmallFillBlack);

        canvas.drawText(heightDiff, baseX + valueX,
                baseY + heightRowY, paint.textLineSmallStroke);
        if (distance.heightDiff < 0) {
            canvas.drawText(heightDiff, baseX + valueX, baseY + heightRowY, paint.textLineSmallFillBlue);
        } else {
            canvas.drawText(heightDiff, baseX + valueX,
                    baseY + heightRowY, paint.textLineSmallFillRed);
        }

    }


    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only re-attaches when the view has been laid out before; the first attach comes from
        // onLayout, once the view has its size for screen transforms.
        if (isOnLayout) {
            attach();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(!isOnLayout) {
            attach();
            isOnLayout = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the carry marker and drops the host, so distance updates stop while detached.
        PinView carry = pinViews.get(PinType.CARRY);
        if (carry != null)
            carry.setDefaultVisibility(false);
        host = null;
        super.onDetachedFromWindow();
    }

    /**
     * Linear search of the current hole's pins; returns the first match or null. Needs getCurrent
     * to be non-null.
     */
    Pin getPin(PinType pinType) {
        for (Pin pin : getCurrent().getPins()) {
            if (pin.getPinType() == pinType)
                return pin;
        }
        return null;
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

    private GCWrapper.Current getCurrent() {
        return currentIndex.getCurrent();
    }

    public boolean getIsInboundGps() {
        return isInboundGps;
    }

    public NavMode getNavMode() {
        return navMode;
    }
}
