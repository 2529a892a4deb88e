package co.draleria.apps.voya.View;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageButton;

import co.draleria.apps.voya.R;

/**
 * Image button exposing a checked drawable state, with blinking timed by a background
 * HandlerThread and drawn on the UI thread.
 */
public class CheckableCompatImageButton extends AppCompatImageButton implements Checkable {

  private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
  private        boolean isChecked   = false;
  Handler        handlerBlink;
  HandlerThread threadBlink;
  Boolean        initialState = false;
  boolean        blinkOnAttach = false;
  private final Runnable runnableBlink = new Runnable() {
    @Override
    public void run() {
      // Toggles the checked state on the UI thread every 200 ms until stopBlink removes the
      // callback; a toggle still queued after stopBlink is skipped.
      Handler handler = handlerBlink;
      if (handler != null) {
        post(() -> {
          if (handlerBlink == handler) {
            setChecked(!isChecked);
          }
        });
        handler.postDelayed(runnableBlink, 200);
      }
    }
  };

  Animation animButton;


  public CheckableCompatImageButton(Context context) {
    super(context);
    animButton = AnimationUtils.loadAnimation(getContext(), R.anim.bounce_button);
  }

  public CheckableCompatImageButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    animButton = AnimationUtils.loadAnimation(getContext(), R.anim.bounce_button);
  }

  public CheckableCompatImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    animButton = AnimationUtils.loadAnimation(getContext(), R.anim.bounce_button);
  }


  @Override
  public void setChecked(boolean checked) {
    this.isChecked = checked;
    refreshDrawableState();
  }

  @Override
  public int[] onCreateDrawableState(int extraSpace) {
    // Reserves room for the checked state before merging it in.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + CHECKED_STATE_SET.length);
    if (isChecked()) {
      mergeDrawableStates(drawableState, CHECKED_STATE_SET);
    }
    return drawableState;
  }

  @Override
  public boolean performClick() {
    // Any click stops blinking and plays the bounce animation.
    stopBlink();
    startAnimation(animButton);

    return super.performClick();
  }

  public void startBlink() {

    // A HandlerThread cannot be restarted, and stopBlink quits it, so each blink starts a new one.
    if (handlerBlink == null) {
      // The state before blinking is saved so stopBlink can restore it.
      initialState = isChecked;
      threadBlink = new HandlerThread("Thread Button Blink");
      threadBlink.start();
      handlerBlink = new Handler(threadBlink.getLooper());
    }
    handlerBlink.post(runnableBlink);
  }

  public void stopBlink() {

    if (handlerBlink != null) {
      setChecked(initialState);
      handlerBlink.removeCallbacks(runnableBlink);
      threadBlink.quit();
      handlerBlink = null;
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // A blink stopped by detaching goes on when the button is attached again.
    if (blinkOnAttach) {
      blinkOnAttach = false;
      startBlink();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    blinkOnAttach = handlerBlink != null;
    stopBlink();
    super.onDetachedFromWindow();
  }


  @Override
  public boolean isChecked() {
    return isChecked;
  }

  @Override
  public void toggle() {
    // Unlike setChecked, this does not refresh the drawable state.
    isChecked = !isChecked;
  }
}
