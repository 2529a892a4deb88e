/*
 * Runs a hole-by-hole course screen: a vertical ViewPager2 of holes for one course, with a header
 * showing course, hole and par, and overlay buttons for pin offset, green side, GPS follow mode,
 * distance unit, touch lock and help. onCreate binds the views and listeners, opens hole 0 of
 * course 0 and registers for GPS events. When a swipe settles, the header is refreshed from the
 * navigation view's indices into the shared currentIndex. Most button handlers act on the view
 * returned by getNavigationView and do nothing when none is found. Location updates run only
 * between onResume and onPause, and back presses go through a confirm dialog before the screen
 * finishes.
 */
package co.draleria.apps.voya.Activity.CourseNavigation;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import co.draleria.apps.voya.Activity.WrappedActivity;
import co.draleria.apps.voya.Data.GCWrapper;
import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Data.Objects.GCIndex;
import co.draleria.apps.voya.Data.SoundLoader;
import co.draleria.apps.voya.Dialog.DialogDistance;
import co.draleria.apps.voya.Dialog.DialogNotification;
import co.draleria.apps.voya.Dialog.DialogSelectNavigationIndex;
import co.draleria.apps.voya.Dialog.DialogSimpleNotification;
import co.draleria.apps.voya.Enums.HolecupOffset;
import co.draleria.apps.voya.Enums.PinType;
import co.draleria.apps.voya.Helpers.GPS;
import co.draleria.apps.voya.Helpers.Maths;
import co.draleria.apps.voya.Helpers.ViewHelper;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.View.CheckableCompatImageButton;
import co.draleria.apps.voya.View.Navigation.SimpleNavigationView;

public class ActivitySimpleNavigation extends WrappedActivity {

    public static final String TAG = "ActivitySimpleNavigation";

    LocalSettings localSettings;
    SoundLoader soundLoader;

    //----
    //UI
    //----
    ViewPager2 viewPager;
    AdapterSimpleNavViewPager adapterSimpleNavViewPager;
    /**
     * Course and hole currently shown in the header; setHoleInfo writes it, and the course-select
     * dialog receives it, reporting a new choice back through setCurrentHoleView.
     */
    GCIndex currentIndex = new GCIndex();

    ConstraintLayout layoutMenu;
    ToggleButton toggleMenu;
    LinearLayout layoutMenuLeft, layoutMenuRight;
    CheckableCompatImageButton btHoleOffsetChange, btChangeGreen, btGPS;
    AppCompatImageButton btTouchLock;
    CheckableCompatImageButton btHelp, btShowDistance;

    LinearLayout layoutDistanceInfo, layoutCourseTitle;
    AppCompatTextView tvGcTitle, tvCourseTitle, tvHoleNum, tvPar, tvDistance;
    LinearLayout layoutGpsDistance;
    TextView tvGpsDistance;

    ConstraintLayout layoutTouchLock;
    LinearLayout layoutReleaseLock;

    View includedHelp;
    ConstraintLayout layoutCourseTitleHelp, layoutDistanceInfoHelp;
    ConstraintLayout btGPSHelp, btHoleOffsetChangeHelp, btChangeGreenHelp, btTouchLockHelp, btShowDistanceHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_navigation);
        // Keeps the display awake for the whole round; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        localSettings = LocalSettings.getInstance(ActivitySimpleNavigation.this);
        soundLoader = SoundLoader.getInstance(ActivitySimpleNavigation.this);

        //----------
        //UI
        //----------
        layoutMenu = findViewById(R.id.layoutMenu);
        layoutMenuLeft = findViewById(R.id.layoutMenuLeft);
        layoutMenuRight = findViewById(R.id.layoutMenuRight);
        btHoleOffsetChange = findViewById(R.id.btHoleOffsetChange);
        btChangeGreen = findViewById(R.id.btChangeGreen);
        btGPS = findViewById(R.id.btGPS);

        btHoleOffsetChange.setOnClickListener(listenerHoleOffsetChange);
        btChangeGreen.setOnClickListener(listenerChangeGreen);
        btGPS.setOnClickListener(listenerToggleGPS);

        layoutDistanceInfo = findViewById(R.id.layoutDistanceInfo);
        layoutCourseTitle = findViewById(R.id.layoutCourseTitle);
        tvGcTitle = findViewById(R.id.tvGcTitle);
        // A marquee only scrolls while the TextView is selected, so selection is set together with
        // single-line and MARQUEE ellipsizing for both titles.
        tvGcTitle.setSelected(true);
        tvGcTitle.setSingleLine();
        tvGcTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        tvCourseTitle = findViewById(R.id.tvCourseTitle);
        tvCourseTitle.setSelected(true);
        tvCourseTitle.setSingleLine();
        tvCourseTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        tvHoleNum = findViewById(R.id.tvHoleNum);
        tvPar = findViewById(R.id.tvPar);
        tvDistance = findViewById(R.id.tvDistance);

        layoutCourseTitle.setOnClickListener(listenerShowSelectCourseDialog);
        layoutDistanceInfo.setOnClickListener(listenerToggleDistanceUnit);

        btTouchLock = findViewById(R.id.btTouchLock);
        btHelp = findViewById(R.id.btHelp);
        btShowDistance = findViewById(R.id.btShowDistance);
        toggleMenu = findViewById(R.id.toggleMenu);

        layoutGpsDistance = findViewById(R.id.layoutGpsDistance);
        tvGpsDistance = findViewById(R.id.tvGpsDistance);

        btHelp.setOnClickListener(v -> toggleHelp());
        btShowDistance.setOnClickListener(listenerShowDistance);
        // The listener is attached before setChecked(true), so the menu-show animation runs if the
        // toggle started unchecked; if it was already checked, no change event fires.
        toggleMenu.setOnCheckedChangeListener((buttonView, isChecked) -> showMenu(isChecked));
        toggleMenu.setChecked(true);

        layoutTouchLock = findViewById(R.id.layoutTouchLock);
        layoutReleaseLock = findViewById(R.id.layoutReleaseLock);

        // The lock overlay covers the screen until layoutReleaseLock is tapped twice within 500
        // ms.
        btTouchLock.setOnClickListener(v -> layoutTouchLock.setVisibility(View.VISIBLE));
        layoutReleaseLock.setOnClickListener(releaseScreenLockListener);

        //Help
        includedHelp = findViewById(R.id.includedHelp);
        layoutCourseTitleHelp = includedHelp.findViewById(R.id.layoutCourseTitleHelp);
        layoutDistanceInfoHelp = includedHelp.findViewById(R.id.layoutDistanceInfoHelp);
        btGPSHelp = includedHelp.findViewById(R.id.btGPSHelp);
        btHoleOffsetChangeHelp = findViewById(R.id.btHoleOffsetChangeHelp);
        btChangeGreenHelp = includedHelp.findViewById(R.id.btChangeGreenHelp);
        btTouchLockHelp = includedHelp.findViewById(R.id.btTouchLockHelp);
        btShowDistanceHelp = includedHelp.findViewById(R.id.btShowDistanceHelp);

        AppCompatImageButton btDismissHelp = includedHelp.findViewById(R.id.btDismissHelp);
        btDismissHelp.setOnClickListener(v -> includedHelp.setVisibility(View.GONE));


        // The adapter must be attached before setCurrentHoleView, which feeds it the course and
        // then moves the pager.
        viewPager = findViewById(R.id.viewPager);
        adapterSimpleNavViewPager = new AdapterSimpleNavViewPager();
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        viewPager.setAdapter(adapterSimpleNavViewPager);
        viewPager.registerOnPageChangeCallback(onPageChangeCallback);
        setCurrentHoleView(0, 0);

        GPS.getInstance(this).addOnEventListener(listenerGpsEvent);
    }

    private void setCurrentHoleView(int idxCourse, int idxHole) {
        adapterSimpleNavViewPager.setData(idxCourse);
        // Starts near the middle of the effectively endless pager so the user can swipe either
        // way, on a whole number of laps of holes (one lap before the middle); adding idxHole then
        // lands on the requested hole.
        int startIdx = (Integer.MAX_VALUE / 2 / GCWrapper.getInstance().getHoleCount(idxCourse) - 1) * GCWrapper.getInstance().getHoleCount(idxCourse);
        // Example with 18 holes: MAX_VALUE/2 = 1073741823, divided by 18 gives 59652323, minus 1
        // gives 59652322, times 18 gives 1073741796, which is a multiple of 18, so page 1073741796
        // + idxHole shows hole idxHole; the course must have at least one hole or the division
        // throws ArithmeticException.
        viewPager.setCurrentItem(startIdx + idxHole, false);
        // The header is set directly here instead of waiting for the page callback, which reads
        // its indices from the navigation view.
        setHoleInfo(idxCourse, idxHole);
    }

    /**
     * Records the index first because GCIndex.getCurrent resolves the course data from it; the
     * header then shows the hole number as idxHole + 1, so index 0 reads as hole 1.
     */
    public void setHoleInfo(int idxCourse, int idxHole) {
        currentIndex.idxCourse = idxCourse;
        currentIndex.idxHole = idxHole;

        GCWrapper.Current current = currentIndex.getCurrent();
        tvCourseTitle.setText(current.getCourseTitle());
        tvHoleNum.setText(getString(R.string.nav_info_title_hole, current.getIdxHole()+1));
        tvGcTitle.setText(current.getGcTitle());
        tvPar.setText(String.valueOf(current.getPar()));
    }

    /**
     * The int cast truncates toward zero, e.g. 123.9 m shows "123m"; in yard mode the metres are
     * first converted with Maths.meterToYard and then truncated the same way.
     */
    public void setDistanceInfo(float distanceToHoleCup) {
        String distance;
        if(localSettings.getDistanceUnit() == LocalSettings.METER) {
            distance = (int)distanceToHoleCup +"m";
        }
        else {
            distance = (int)Maths.meterToYard(distanceToHoleCup)+"yd";
        }
        tvDistance.setText(distance);
    }

    /**
     * Uses the same unit rules as setDistanceInfo, and additionally hides the GPS distance row
     * whenever the position is outside the course bounds.
     */
    public void setGpsDistanceInfo(float distance, boolean isInboundGps) {
        String distanceText;
        if(localSettings.getDistanceUnit() == LocalSettings.METER) {
            distanceText = (int)distance +"m";
        }
        else {
            distanceText = (int)Maths.meterToYard(distance)+"yd";
        }
        tvGpsDistance.setText(distanceText);
        layoutGpsDistance.setVisibility(isInboundGps ? View.VISIBLE : View.GONE);
    }

    /**
     * Searches below the pager's first child for a view with id layoutNav and returns the first
     * match; callers treat a null result as "nothing to act on".
     */
    SimpleNavigationView getNavigationView() {
        return viewPager.getChildAt(0).findViewById(R.id.layoutNav);
    }

    //-------
    // 버튼
    //-------
    View.OnClickListener listenerHoleOffsetChange = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SimpleNavigationView navigationView = getNavigationView();
            if(navigationView == null) return;

            switch(navigationView.getHoleCupOffset()) {
                case MID:
                    navigationView.setHoleCupOffset(HolecupOffset.FRONT);
                    soundLoader.playSelectedPinFrontNotify();
                    break;
                case FRONT:
                    navigationView.setHoleCupOffset(HolecupOffset.BACK);
                    soundLoader.playSelectedPinBackNotify();
                    break;
                case BACK:
                    navigationView.setHoleCupOffset(HolecupOffset.MID);
                    soundLoader.playSelectedPinMidNotify();
                    break;
            }
        }
    };

    /**
     * Flips the green side between left and right; any side other than GREENLEFT switches to
     * GREENLEFT.
     */
    View.OnClickListener listenerChangeGreen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SimpleNavigationView navigationView = getNavigationView();
            if(navigationView == null) return;

            boolean isChanged;

            if(navigationView.getGreenDirection() == PinType.GREENLEFT ) {
                isChanged = navigationView.setGreenDirection(PinType.GREENRIGHT);
                if(isChanged) soundLoader.playSelectedGreenRightNotify();
            }
            else {
                isChanged = navigationView.setGreenDirection(PinType.GREENLEFT);
                if(isChanged) soundLoader.playSelectedGreenLeftNotify();
            }

            // setGreenDirection returns false when the hole cannot switch, which here is reported
            // as a single-green hole in a 2-second toast at the bottom.
            if(!isChanged) {
                DialogSimpleNotification.make(getString(R.string.simple_notification_single_green), 2000, Gravity.BOTTOM).show(ActivitySimpleNavigation.this);
            }
        }
    };

    /**
     * setCurrentHoleView matches the dialog's (course, hole) callback, so a choice reloads the
     * pager on that course and jumps to that hole.
     */
    View.OnClickListener listenerShowSelectCourseDialog = view -> {
        new DialogSelectNavigationIndex(currentIndex, ActivitySimpleNavigation.this::setCurrentHoleView)
                .show(ActivitySimpleNavigation.this);
    };

    View.OnClickListener listenerShowDistance = view -> {
        SimpleNavigationView navigationView = getNavigationView();
        if(navigationView == null) return;

        // Only the tee-to-cup distance comes from the current view; the dialog gets it as its last
        // argument.
        float teeToHolecup = navigationView.getDistanceTeeToHoleCup();
        DialogDistance dialog = new DialogDistance(false, Float.MIN_VALUE, Float.MIN_VALUE, teeToHolecup);
        dialog.show(ActivitySimpleNavigation.this);
    };

    /**
     * Swaps the stored unit between metres and yards and announces it. The navigation view is then
     * told to redraw its distances, and the toggle is skipped entirely when no view is found.
     */
    View.OnClickListener listenerToggleDistanceUnit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleNavigationView navigationView = getNavigationView();
            if(navigationView == null) return;

            if(localSettings.getDistanceUnit() == LocalSettings.METER) {
                localSettings.setDistanceUnit(LocalSettings.YARD);
                SoundLoader.getInstance(ActivitySimpleNavigation.this).playSelectedYardNotify();
            }
            else {
                localSettings.setDistanceUnit(LocalSettings.METER);
                SoundLoader.getInstance(ActivitySimpleNavigation.this).playSelectedMeterNotify();
            }

            navigationView.notifyChangeDistance();
        }
    };

    /**
     * Decides the follow mode in three cases. With GPS inactive, the view is forced to TEE without
     * saving. If the saved default is GPS, TEE is chosen and saved. Otherwise GPS is chosen and
     * saved, with a message saying whether the position is inside the course.
     */
    View.OnClickListener listenerToggleGPS = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleNavigationView navigationView = getNavigationView();
            if(navigationView == null) return;

            String message;
            GPS gps = GPS.getInstance(ActivitySimpleNavigation.this);
            boolean isActivatedGps = gps.getActivation();

            if(!isActivatedGps) {
                //GPS 비활성 시 Tee로 고정
                message = getString(R.string.simple_notification_invalid_GPS_distance);
                navigationView.setFollowMode(PinType.TEE);
            }
            else if(localSettings.getDefaultFollow() == PinType.GPS) {
                //GPS 동작중일때 Tee로 고정
                message = getString(R.string.simple_notification_not_GPS_distance);
                setFollowModeAndSave(PinType.TEE);
            }
            else {
                //일반 Gps모드

                if(navigationView.getIsInboundGps()) {
                    //GPS 위치가 범위 안일 때
                    message = getString(R.string.simple_notification_use_GPS_distance);
                }
                else {
                    //GPS 위치가 범위 밖일 때
                    message = getString(R.string.simple_notification_not_inbound);
                }
                setFollowModeAndSave(PinType.GPS);
            }
            DialogSimpleNotification.make(message, 2000, Gravity.BOTTOM).show(ActivitySimpleNavigation.this);

            // The button is refreshed from the view after the change, so it reflects the mode
            // actually applied.
            setGpsButtonState(isActivatedGps, navigationView.getIsInboundGps(), navigationView.getFollowMode());
        }
    };

    /**
     * Detects a double tap: the first tap sets isClicked and a second tap within 500 ms hides the
     * lock overlay. For example, taps at 0 ms and 300 ms unlock, while taps at 0 ms and 600 ms do
     * not, because the reset posted at 0 ms ran at 500 ms.
     */
    private final View.OnClickListener releaseScreenLockListener = new View.OnClickListener() {
        boolean isClicked = false;
        final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void onClick(View v) {
            if(isClicked) layoutTouchLock.setVisibility(View.GONE); //Double Click
            isClicked = true;
            handler.postDelayed(() -> isClicked = false, 500);
        }
    };

    ViewPager2.OnPageChangeCallback onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);

            // Acts only once scrolling has fully stopped, so the header is not rewritten at every
            // intermediate page during a fling.
            if(state == ViewPager2.SCROLL_STATE_IDLE) {
                SimpleNavigationView navigationView = ActivitySimpleNavigation.this.getNavigationView();
                if(navigationView != null) setHoleInfo(navigationView.getIdxCourse(), navigationView.getIdxHole());
            }
        }
    };

    /**
     * On each GPS event, losing GPS forces the view back to TEE without touching the saved
     * default. The location is then handed to the view, and the button is refreshed from the
     * view's resulting bounds and follow mode.
     */
    private final GPS.OnEventListener listenerGpsEvent = (is_gps_on, location) -> {
        SimpleNavigationView navigationView = getNavigationView();
        if(navigationView == null) return;
        if(!is_gps_on) {
            navigationView.setFollowMode(PinType.TEE);
        }
        navigationView.updateGPSLocation(location);
        ActivitySimpleNavigation.this.setGpsButtonState(is_gps_on, navigationView.getIsInboundGps(), navigationView.getFollowMode());
    };

    /**
     * The button is checked only while following GPS, shows an error icon while GPS is off, and
     * the GPS distance row appears only when GPS is on, inside the course and followed.
     */
    private void setGpsButtonState(boolean is_gps_on, boolean isInboundGps, PinType followMode) {
        btGPS.setChecked(followMode == PinType.GPS);
        btGPS.setImageResource(is_gps_on ? R.drawable.cb_button_nav_gps_ic_selector : R.drawable.ic_hole_gps_error_black);

        boolean isShowGpsDistanceLayout = is_gps_on && isInboundGps && (followMode == PinType.GPS);
        layoutGpsDistance.setVisibility(isShowGpsDistanceLayout ? View.VISIBLE : View.GONE);
    }

    /**
     * Hiding slides each panel off its own edge by its width plus 20 dp; showing returns all three
     * to translation 0, each over 80 ms.
     */
    private void showMenu(boolean show) {
        if(!show) {
            //hide
            ObjectAnimator.ofFloat(layoutMenuLeft, "translationX", -layoutMenuLeft.getWidth()-ViewHelper.dpToPx(this, 20)).setDuration(80).start();
            ObjectAnimator.ofFloat(layoutMenuRight, "translationX", layoutMenuRight.getWidth()+ViewHelper.dpToPx(this, 20)).setDuration(80).start();
            ObjectAnimator.ofFloat(btGPS, "translationX", -btGPS.getWidth()-ViewHelper.dpToPx(this, 20)).setDuration(80).start();
        }
        else {
            //show
            ObjectAnimator.ofFloat(layoutMenuLeft, "translationX", 0).setDuration(80).start();
            ObjectAnimator.ofFloat(layoutMenuRight, "translationX", 0).setDuration(80).start();
            ObjectAnimator.ofFloat(btGPS, "translationX", 0).setDuration(80).start();
        }
    }

    /**
     * Applies the mode to the view and also stores it as the default, so the GPS toggle's next tap
     * sees it; nothing is saved when no view is found.
     */
    private void setFollowModeAndSave(PinType followMode) {
        SimpleNavigationView navigationView = getNavigationView();
        if(navigationView == null) return;

        navigationView.setFollowMode(followMode);
        localSettings.setDefaultFollow(followMode);
    }

    // 라운드 종료 다이얼로그
    private void showDialogStopRound() {
        DialogNotification dialogNotification = new DialogNotification();

        // 다이얼로그에 표시될 문자열들
        String title = getString(R.string.stopRound_title);
        String body = getString(R.string.stopRound_title_body);
        String btAccept = getString(R.string.stopRound_title_btAccept);
        String btDecline = getString(R.string.stopRound_title_btDecline);

        dialogNotification.setContents(title, body);
        dialogNotification.setButtonTitles(btAccept, btDecline);
        dialogNotification.setVisibility(true, true, true);
        // Accepting finishes the activity, which lets onDestroy release the course data; declining
        // leaves the round running.
        dialogNotification.setOnButtonListener(new DialogNotification.OnApplyListener() {
            @Override
            public void onPositive() {
                ActivitySimpleNavigation.this.finish();
            }
            @Override
            public void onNegative() {
                //do nothing
            }
        });
        dialogNotification.show(this);
    }


    //------------
    //Life cycle
    //------------
    @Override
    protected void onResume() {
        super.onResume();

        // Location updates run only while the screen is in the foreground, matched by the stop in
        // onPause.
        GPS.getInstance(this).startLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();

        GPS.getInstance(this).stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        GPS.getInstance(this).removeOnEventListener(listenerGpsEvent);
        // Course data is released when this screen closes (not when it is re-created, e.g. on
        // rotation); the listener is removed first so no GPS event reaches a view after disposal.
        if (isFinishing()) GCWrapper.dispose();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        showDialogStopRound();
    }

    /**
     * Before showing help, each help marker copies the visibility of its control, so hidden
     * controls get no explanation; tapping help while it is visible hides it.
     */
    private void toggleHelp() {
        if(includedHelp.getVisibility() == View.VISIBLE) includedHelp.setVisibility(View.GONE);
        else {
            layoutCourseTitleHelp.setVisibility(layoutCourseTitle.getVisibility());
            btGPSHelp.setVisibility(btGPS.getVisibility());
            layoutDistanceInfoHelp.setVisibility(layoutDistanceInfo.getVisibility());
            btHoleOffsetChangeHelp.setVisibility(btHoleOffsetChange.getVisibility());
            btChangeGreenHelp.setVisibility(btChangeGreen.getVisibility());
            btTouchLockHelp.setVisibility(btTouchLock.getVisibility());

            includedHelp.setVisibility(View.VISIBLE);
        }
    }
}
