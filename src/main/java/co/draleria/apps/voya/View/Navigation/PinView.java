/*
 * A draggable map marker image whose stored position is a point in bitmap coordinates. Both its
 * screen location and its geographic Location are derived through an
 * OnTransformCoordinateListener, which the owner must set before the pin is positioned or laid
 * out. The pivot, given as fractions of the view's width and height, picks which point of the
 * image sits on that position. The position setters all end in setPositionBitmap, which moves the
 * view, bounces hole cups and notifies listeners. Dragging feeds touch positions back through
 * setScreenPosition, and visibility follows a navigation-mode bit mask.
 */
package co.draleria.apps.voya.View.Navigation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import co.draleria.apps.voya.Enums.NavMode;
import co.draleria.apps.voya.Enums.PinType;
import co.draleria.apps.voya.Helpers.PointD;
import co.draleria.apps.voya.R;

import com.google.android.gms.maps.model.LatLng;

public class PinView extends AppCompatImageView {
    public static final String TAG = "PinView";

    /**
     * Mutated in place and never handed out: the getters return copies, so callers can only move
     * the pin through the setters.
     */
    private final PointD positionBitmap = new PointD(0, 0);
    /**
     * Anchor as fractions of the view size: (0.5, 0.5) is the image center.
     */
    private final PointF pivot = new PointF(.5f, .5f);
    private final Animator animShow, animBounce;

    public OnTransformCoordinateListener onTransformCoordinateListener;
    /**
     * onChangePositionListener fires on every position change. onSyncPositionListener fires only
     * when resetEdit is true, which setScreenPosition, used while dragging, always passes.
     */
    public OnChangePositionListener onChangePositionListener, onSyncPositionListener;

    public boolean isEditable = true;

    private boolean defaultVisibility = true;

    /**
     * Bit mask of the navigation modes in which the pin may show, matched against NavMode.toInt();
     * 0 keeps it hidden in every mode.
     */
    public int visibleMode = 0;

    private Location posGeo;
    private PinType pinType;

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOnTouchListener(new PinTouchListener());

        // Each animator is loaded once and targeted at this view, so start() replays the same
        // animation.
        animShow = AnimatorInflater.loadAnimator(context, R.animator.show_pin);
        animShow.setTarget(this);

        animBounce = AnimatorInflater.loadAnimator(context, R.animator.bounce_pin);
        animBounce.setTarget(this);
    }

    public PointF getPivot() {
        return new PointF(pivot.x, pivot.y);
    }

    public void setPivot(PointF pivot) {
        this.pivot.x = pivot.x;
        this.pivot.y = pivot.y;
        // Moves the view so the new anchor point lands on the unchanged bitmap position.
        updateScreenPosition();
    }

    public PointD getPositionBitmap() {
        return new PointD(positionBitmap.x, positionBitmap.y);
    }

    public void setPositionBitmap(PointD positionBitmap) {
        setPositionBitmap(positionBitmap, false);
    }

    public void setPositionBitmap(PointD positionBitmap, boolean resetEdit) {
        this.positionBitmap.x = positionBitmap.x;
        this.positionBitmap.y = positionBitmap.y;

        // The view moves before the listeners run, so they see the new screen location. HOLECUP
        // pins bounce on every move.
        updateScreenPosition();

        if(pinType == PinType.HOLECUP)
            animBounce.start();

        if(onChangePositionListener != null)
            onChangePositionListener.onChange(this);

        if(onSyncPositionListener != null && resetEdit)
            onSyncPositionListener.onChange(this);
    }

    public void setPositionGeo(Location location) {
        setPositionGeo(location, false);
    }

    public void setPositionGeo(Location location, boolean resetEdit) {
        if (location == null)
            return;

        // A null location is ignored above; past that, the transform listener must be set.
        PointD positionBitmap = onTransformCoordinateListener.geoToBitmap(location);
        setPositionBitmap(positionBitmap, resetEdit);
    }

    /**
     * Returns one cached Location that is reused across calls, so a result held by a caller
     * changes on the next call. Its provider string is the pin type's name, so pinType must be set
     * first. Without a transform listener it returns the last computed coordinates, or 0,0 on
     * first use.
     */
    public Location getPositionGeo() {
        if(posGeo == null)
            posGeo = new Location(pinType.name());

        if(onTransformCoordinateListener == null)
            return posGeo;

        LatLng geo = onTransformCoordinateListener.bitmapToGeo(positionBitmap);

        posGeo.setLatitude(geo.latitude);
        posGeo.setLongitude(geo.longitude);

        return posGeo;
    }

    public PointF getScreenPosition() {
        // The anchor point on screen is the top-left corner plus the pivot's share of the size;
        // for example x 100, width 40 and pivot 0.5 give 120.
        return new PointF(getX() + getWidth() * pivot.x,
                getY() + getHeight() * pivot.y);
    }

    public void setScreenPosition(PointF screenPosition) {
        // Takes the view's intended top-left corner, adds the pivot offset to get the anchor, and
        // converts that without restriction to bitmap coordinates. resetEdit is true, so the sync
        // listener fires. Without a transform listener nothing happens.
        if (onTransformCoordinateListener != null) {
            PointF positionBitmap = onTransformCoordinateListener
                    .screenToBitmap(screenPosition.x + getWidth() * pivot.x
                            , screenPosition.y + getHeight() * pivot.y, false);
            setPositionBitmap(new PointD(positionBitmap), true);
        }
    }

    /**
     * 내비게이션 모드에 따라서 핀의 가시성을 변경해 주는 함수
     * @param navMode 현재 내비게이션 모드
     */
    public void updateVisibility(NavMode navMode) {
        // The pin is hidden when no bit of the mode is in visibleMode, or when it is switched off.
        // For example, visibleMode 0b0110 with a mode value of 0b0010 shows the pin, and 0b1000
        // hides it.
        if((navMode.toInt() & visibleMode) == 0 || !defaultVisibility) {
            setVisibility(GONE);
            return;
        }

        // The show animation plays only on the change from GONE to visible, not on repeated calls
        // while the pin is already shown.
        if(getVisibility() == GONE) {
            animShow.start();
        }

        setVisibility(VISIBLE);
    }

    public void updateScreenPosition() {
        // The inverse of getScreenPosition: it places the top-left corner so that the anchor
        // covers the bitmap point's screen location. The transform listener must be set.
        PointF screenPositon = onTransformCoordinateListener
                .bitmapToScreen((float) positionBitmap.x, (float) positionBitmap.y);

        setX(screenPositon.x - getWidth() * pivot.x);
        setY(screenPositon.y - getHeight() * pivot.y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The view's own pivot follows the anchor, so view animations scale or rotate around the
        // anchored point. The position is recomputed because the anchor offset depends on the new
        // size.
        setPivotX(getWidth() * pivot.x);
        setPivotY(getHeight() * pivot.y);

        updateScreenPosition();
    }

    public void clearListeners() {
        // onSyncPositionListener is kept. Nothing that needs the transform listener may run again
        // until it is set once more.
        onTransformCoordinateListener = null;
        onChangePositionListener = null;
    }

    public boolean getDefaultVisibility() {
        return defaultVisibility;
    }

    public PinType getPinType() {
        return pinType;
    }

    public void setDefaultVisibility(boolean show) {
        defaultVisibility = show;
    }

    public void setPinType(PinType pinType) {
        this.pinType = pinType;
    }

    public interface OnChangePositionListener {
        void onChange(PinView pinView);
    }

    public interface OnTransformCoordinateListener {
        PointD geoToBitmap(Location location);
        LatLng bitmapToGeo(PointD bitmap);
        PointF bitmapToScreen(float x, float y);
        PointF screenToBitmap(float x, float y, boolean restrict);
        boolean geoInboundBitmap(Location geo);
    }

    /**
     * 핀의 이동을 처리해주는 핀 터치 리스너
     */
    private class PinTouchListener implements OnTouchListener {
        /**
         * The difference between the view's top-left corner and the finger's raw position at
         * ACTION_DOWN. It keeps the pin at the same grip point during the drag, so its corner does
         * not jump to the finger.
         */
        float offsetX = 0, offsetY = 0;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            float x = motionEvent.getRawX();
            float y = motionEvent.getRawY();

            // Runs on every touch event, including each move.
            animBounce.start();

            // The grandparent is cast to a ViewGroup and asked not to intercept touches while
            // dragging, so the pin moves instead of the container scrolling.
            ViewGroup nestedScrollView = (ViewGroup) getParent().getParent();

            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    offsetX = v.getX() - x;
                    offsetY = v.getY() - y;

                    nestedScrollView.requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_UP:
                    // Releasing the request lets the container take touches again.
                    nestedScrollView.requestDisallowInterceptTouchEvent(false);
                    v.performClick();
                    break;

                case MotionEvent.ACTION_MOVE:
                    if(v instanceof PinView) {
                        ((PinView) v).setScreenPosition(new PointF(x + offsetX, y + offsetY));
                    }

                    nestedScrollView.requestDisallowInterceptTouchEvent(true);
                    break;
            }

            // Only isEditable decides whether the event counts as consumed; the move above runs
            // either way.
            return isEditable;
        }
    }
}
