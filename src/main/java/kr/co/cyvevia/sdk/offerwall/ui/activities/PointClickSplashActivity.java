/*
 * Runs a splash screen that shows a total reward count, animated endlessly from 0 to 100,000,000
 * and back. The screen closes on a touch, through a "do not show today" action that saves today's
 * date to shared preferences, or when SplashTimerThread finishes. That thread starts only once the
 * count animation ends. Its wait is cut short by the shared dismissed flag. The activity also
 * publishes itself as Common.splashActivity.
 */
package kr.co.cyvevia.sdk.offerwall.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.R2;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;
import kr.co.cyvevia.sdk.offerwall.core.utils.PointLog;

/*
    : 스플래시 화면을 터치할 때 스플래시화면 종료처리함.
 */



public class PointClickSplashActivity extends AppCompatActivity {

    /**
     * These views are filled in by PointClickSplashActivity_ViewBinding when ButterKnife.bind runs
     * in onCreate, and set back to null on unbind in onDestroy.
     */
    @BindView(R2.id.tv_total_available_reward_point_value)
    public TextView tvTotalAvailableRewardPointValue;
    @BindView(R2.id.tv_total_available_reward_point_unit)
    public TextView tvTotalAvailableRewardPointUnit;

    @BindView(R2.id.tv_do_not_show_today)
    public TextView tvDoNotShowToday;

    // variables
    public int screenWidth;
    /**
     * The display size in pixels, read once in onCreate; onTouchEvent uses it as the size of its
     * hit-test bitmap.
     */
    public int screenHeight;

    public Unbinder unbinder; // for ButterKnife
    /**
     * Created in onCreate but started only by the animator's end listener.
     */
    public Thread splashThread;
    public ValueAnimator rewardAnimator;

    /**
     * Read by SplashTimerThread on its own thread and set by saveDoNotShowToday.
     */
    public boolean dismissed = false;

    /**
     * Groups thousands with commas; for example, 12345678 is shown as "12,345,678".
     */
    public final DecimalFormat pointFormat = new DecimalFormat("#,###");

    private void saveDoNotShowToday(View view) {
        // 오늘 그만 열고로 SharedPreferences 에 저장
        final SharedPreferences.Editor edit = Common.prefs.edit();
        String key = Common.context.getResources().getString(R.string.str_property_today_date);
        final long nowTime = System.currentTimeMillis();
        final Date curDate = new Date(nowTime);
        // The whole date is stored, so only the same day matches the saved value.
        String nowDate = new SimpleDateFormat("yyyyMMdd").format(curDate);
        edit.putString(key, nowDate);
        // commit writes synchronously, so the date is already stored before finish runs.
        edit.commit();
        // Setting dismissed makes a running SplashTimerThread leave its wait loop early, at its
        // next 100 ms check. The thread starts only when the count ends, so the splash closes here.
        dismissed = true;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_click_splash);

        unbinder = ButterKnife.bind(this); // for ButterKnife

        // get the size of the display
        final Display defaultDisplay = ((android.view.WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = defaultDisplay.getWidth();
        screenHeight = defaultDisplay.getHeight();

        // updateRewardPoint's update listener reaches the views through this global reference, not
        // through this.
        Common.splashActivity = PointClickSplashActivity.this; // 전역변수로 설정

        // The end listener reads splashThread only when the animation ends, which happens after
        // this method has assigned it below.
        startRewardAnimation();
        setupClickListeners();

        splashThread = new SplashTimerThread(this);
    }

    public final void setupClickListeners() {
        // 오늘 보지 않기
        tvDoNotShowToday.setOnClickListener(this::saveDoNotShowToday);
    }

    /**
     * Gives the animator a single target value, adds a per-frame listener that writes the point
     * unit, and sets the repeat count to 0 so the endless count can finish.
     */
    public void updateRewardPoint(final long rewardPointInAnimation, final String config_point_unit) {

        rewardAnimator.setFloatValues(rewardPointInAnimation);
        rewardAnimator.addUpdateListener(valueAnimator -> {
            if (Common.splashActivity.tvTotalAvailableRewardPointValue != null) {
                Common.splashActivity.tvTotalAvailableRewardPointUnit.setText(config_point_unit);
            }
        });
        rewardAnimator.setRepeatCount(0);
    }

    public final void startRewardAnimation() {
        rewardAnimator = ValueAnimator.ofFloat(0f,100000000); // 1억
        rewardAnimator.addUpdateListener(valueAnimator -> {
            // getAnimatedValue returns a boxed Float; casting to float and then long drops the
            // fraction, so 1234.7 becomes 1234.
            long animatedTotalRewardPoint = (long)(float) valueAnimator.getAnimatedValue();

            tvTotalAvailableRewardPointValue.setText(pointFormat.format(animatedTotalRewardPoint));
        });
        rewardAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Because the animation repeats forever, this runs only after end(), cancel() or a
                // repeat count change.
                splashThread.start();
            }
        });
        // With REVERSE mode and a 1000 ms duration, the count climbs for one second and falls back
        // over the next.
        rewardAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rewardAnimator.setRepeatMode(ValueAnimator.REVERSE);
        rewardAnimator.setDuration(1000);
        rewardAnimator.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The endless count would otherwise keep setting text on the views unbound below.
        rewardAnimator.cancel();
        if (unbinder != null) {
            unbinder.unbind(); // 정상적으로 메모리 해제됨.
            PointLog.logInfo("ButterKnife unbinded successfully.");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // A newly created ARGB_8888 bitmap has every pixel transparent, so any touch point
            // inside it reads alpha 0.
            Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);

            if (x >= 0 && y >= 0) {
                int pixel = bitmap.getPixel(x, y);
                int transparency = Color.alpha(pixel);
                if (transparency == 0) {

                    // Ending the animator fires onAnimationEnd, which starts the splash thread
                    // before finish runs.
                    if (rewardAnimator.isRunning()) {
                        rewardAnimator.end();
                    }

                    finish();
                }

                // The press is consumed whenever both coordinates are non-negative, whether or not
                // the screen closes.
                return true;
            }
        }
        return false;
    }

    // android 8.0 에서는 세로 방향으로 고정
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // API level 26 is Android 8.0; on that level every orientation request is replaced with
        // portrait.
        if (Build.VERSION.SDK_INT == 26) { // 8.0
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }
}
