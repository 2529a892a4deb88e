/*
 * Turns touches into fling-left, fling-right and confirmed-tap callbacks on an
 * OnLayoutGestureListener, and plays a bounce animation on each release. Touches reach the
 * GestureDetectorCompat through the view's own touch listener first, and through onTouchEvent only
 * when that listener returns false. The inner GestureListener decides which gesture happened and
 * forwards it to the listener set by setOnLayoutGestureListener.
 */
package co.draleria.apps.voya.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;

import co.draleria.apps.voya.R;

public class GestureDetectingLinearLayout extends LinearLayout implements View.OnTouchListener {

  private GestureDetectorCompat mDetector;
  private static final String TAG = "LinearLayout Gestures";
  private GestureListener gestureListener;
  private Animation anim;

  public GestureDetectingLinearLayout(Context context) {
    super(context);
    this.init(context);
  }

  public GestureDetectingLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.init(context);
  }

  public GestureDetectingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.init(context);
  }

  public GestureDetectingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    this.init(context);
  }


  private void init(Context context) {
    anim = AnimationUtils.loadAnimation(getContext(), R.anim.bounce_button);
    gestureListener = new GestureListener();
    mDetector = new GestureDetectorCompat(context, gestureListener);
    this.setOnTouchListener(this);
  }

  /**
   * Set this before the first fling or tap arrives, because the inner listener calls it directly.
   */
  public void setOnLayoutGestureListener(OnLayoutGestureListener listener) {
    gestureListener.listener = listener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event){

    // Every finger lift counts as a click, so the bounce plays after flings too.
    if(event.getAction() == MotionEvent.ACTION_UP)
      performClick();

    return mDetector.onTouchEvent(event);
  }

  @Override
  public boolean performClick() {
    startAnimation(anim);
    return super.performClick();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return mDetector.onTouchEvent(event);
  }


  private static class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_MIN_DISTANCE = 80;
    private static final int SWIPE_THRESHOLD_VELOCITY = 30;

    private OnLayoutGestureListener listener;

    /**
     * Returning true for the down event keeps the detector tracking the rest of the gesture, which
     * fling and tap detection need.
     */
    @Override
    public boolean onDown(MotionEvent e) {
      return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

      // Vertical drift over 250 px rejects the fling. Example: a fling from (300,100) to (150,140)
      // with velocityX -900 drifts 40 px and passes; 300-150=150 exceeds 80 and 900 exceeds 30, so
      // onFlingLeft runs.
      if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
        return false;

      // right to left swipe
      if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
        listener.onFlingLeft();
        Log.d(TAG, "onLeft Fling");
      } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
        listener.onFlingRight();
        Log.d(TAG, "onRight Fling");
      }

      return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      Log.d(TAG, "onSingleTapConfirmed");
      listener.onSingleTapConfirmed();
      return super.onSingleTapConfirmed(e);
    }
  }

  /**
   * A class with empty methods rather than an interface, so callers override only the callbacks
   * they need.
   */
  public static class OnLayoutGestureListener {

    public void onFlingLeft() { };
    public void onFlingRight() { };
    public void onSingleTapConfirmed() { };
  }


}
