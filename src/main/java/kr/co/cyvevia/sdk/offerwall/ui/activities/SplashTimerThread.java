/*
 * Closes the splash screen after a bounded wait on its own thread. The wait ends early once the
 * activity's dismissed flag is set. Afterwards the thread ends the count animation if it is still
 * running.
 */
package kr.co.cyvevia.sdk.offerwall.ui.activities;

import kr.co.cyvevia.sdk.offerwall.core.utils.PointLog;

public class SplashTimerThread extends Thread {
    public final PointClickSplashActivity activity;

    public SplashTimerThread(final PointClickSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // Sleeps in 100 ms steps, 15 at most, so the wait lasts at most about 1500 ms; the
            // flag is checked before each step.
            for (int elapsedTime = 0; elapsedTime < 1500 && (activity.dismissed !=true); elapsedTime+=100) {
                Thread.sleep(100);
            }

            activity.finish();
        }
        catch (InterruptedException e) {
            // An interrupt skips the finish call above, but the finally block still closes the
            // activity.
            PointLog.logInfo("Splash Screen closed.");
        }
        finally {
            if (activity.rewardAnimator.isRunning()) {
                activity.rewardAnimator.end();
            }

            activity.finish();
        }
    }
}
