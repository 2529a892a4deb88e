// Stand-in for com.ortiz.touchview.TouchImageView (the TouchImageView library is not served by Maven Central).
// Written from its callers (View/Navigation/NavigationView, CourseView, GreenView): an ImageView drawn through a
// matrix, fitted by the chosen scale type (CENTER_CROP or FIT_CENTER), with pinch zoom between the min and max
// zoom, drag while zoomed, and the two transforms between touch and bitmap coordinates. A touch listener set by
// the user runs first; when it consumes the event the image neither zooms nor moves.
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {
    private final Matrix matrix = new Matrix();
    private ScaleType fitType;
    private float minZoom = 1f, maxZoom = 3f, zoom = 1f;
    private float transX, transY;
    private boolean placed; // false: centre the image on the next fit
    private OnTouchImageViewListener touchImageViewListener;
    private OnTouchListener userTouchListener;
    private ScaleGestureDetector scaleDetector;
    private final PointF last = new PointF();

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        super.setOnTouchListener((v, event) -> {
            // Here a consuming user listener stops zoom and drag. TouchImageView handles the
            // gesture first and then calls the user listener.
            if (userTouchListener != null && userTouchListener.onTouch(v, event)) return true;
            return handleTouch(event);
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        touchImageViewListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        userTouchListener = listener;
    }

    @Override
    public void setScaleType(ScaleType type) {
        // the view always draws through its matrix; the requested type only chooses how the image is fitted
        if (type != ScaleType.MATRIX) fitType = type;
        super.setScaleType(ScaleType.MATRIX);
        fitImage();
    }

    @Override
    public ScaleType getScaleType() {
        return fitType == null ? ScaleType.FIT_CENTER : fitType;
    }

    public float getCurrentZoom() {
        return zoom;
    }

    public void setMinZoom(float min) {
        minZoom = min;
    }

    public void setMaxZoom(float max) {
        maxZoom = max;
    }

    /** Zooms to the given factor of the fitted size, centred on the view. */
    public void setZoom(float scale) {
        zoom = Math.max(minZoom, Math.min(maxZoom, scale));
        placed = false;
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        placed = false;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placed = false;
        fitImage();
    }

    /** Touch (view) coordinates to bitmap pixels; with clipToBitmap the result is kept inside the bitmap. */
    public PointF transformCoordTouchToBitmap(float x, float y, boolean clipToBitmap) {
        float s = scale();
        float bx = (x - transX) / s, by = (y - transY) / s;
        Drawable d = getDrawable();
        if (clipToBitmap && d != null) {
            bx = Math.min(Math.max(bx, 0), d.getIntrinsicWidth());
            by = Math.min(Math.max(by, 0), d.getIntrinsicHeight());
        }
        return new PointF(bx, by);
    }

    /** Bitmap pixels to touch (view) coordinates. */
    public PointF transformCoordBitmapToTouch(float bx, float by) {
        float s = scale();
        return new PointF(transX + bx * s, transY + by * s);
    }

    private float scale() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0)
            return zoom;
        float sx = (float) getWidth() / d.getIntrinsicWidth(), sy = (float) getHeight() / d.getIntrinsicHeight();
        float base = getScaleType() == ScaleType.CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
        return base * zoom;
    }

    /**
     * There is no double-tap zoom or fling here, unlike TouchImageView, which zooms on a double
     * tap and flings after a drag.
     */
    private boolean handleTouch(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    transX += event.getX() - last.x;
                    transY += event.getY() - last.y;
                    fitImage();
                }
                last.set(event.getX(), event.getY());
                break;
        }
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float newZoom = Math.max(minZoom, Math.min(maxZoom, zoom * factor));
        float applied = newZoom / zoom;
        zoom = newZoom;
        transX = focusX - (focusX - transX) * applied;
        transY = focusY - (focusY - transY) * applied;
        fitImage();
    }

    /** Rebuilds the matrix from zoom and translation, keeping the image over the view (or centred when smaller). */
    private void fitImage() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0) return;
        float s = scale();
        float iw = d.getIntrinsicWidth() * s, ih = d.getIntrinsicHeight() * s;
        if (!placed) {
            transX = (getWidth() - iw) / 2;
            transY = (getHeight() - ih) / 2;
            placed = true;
        }
        transX = clamp(transX, getWidth(), iw);
        transY = clamp(transY, getHeight(), ih);
        matrix.setScale(s, s);
        matrix.postTranslate(transX, transY);
        setImageMatrix(matrix);
        if (touchImageViewListener != null) touchImageViewListener.onMove();
    }

    private static float clamp(float t, int view, float image) {
        if (image <= view) return (view - image) / 2;
        return Math.min(0, Math.max(view - image, t));
    }
}
