package kr.co.cyvevia.sdk.offerwall.ui.activities;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A one-shot task that moves the sliding panel to its anchored state.
 */
public class PanelAnchorTask extends TimerTask {
    public final FloatingCpcActivity activity;
    public final Timer timer;

    public PanelAnchorTask(final FloatingCpcActivity activity, final Timer timer) {
        this.activity = activity;
        this.timer = timer;
    }

    @Override
    public void run() {
        // TimerTask runs on the timer's own thread, so the panel is changed on the main thread.
        activity.runOnUiThread(() -> activity.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED));
        // Cancelling the timer stops every task scheduled on it, and the timer cannot take new
        // tasks after this.
        timer.cancel();
    }
}
