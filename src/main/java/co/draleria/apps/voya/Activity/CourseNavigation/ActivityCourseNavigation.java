/*
 * Runs the in-round navigation screen: a vertical ViewPager2 of hole pages whose NavigationView
 * reports distances back through setDistanceInfo, menu buttons that mostly act on the visible
 * page's NavigationView, and GPS and watch callbacks that feed positions into that view.
 * currentIndex holds the shown course and hole and is updated in place whenever a hole is chosen
 * or the pager settles; the title, hole number and par labels are read from it. Unit, cup offset,
 * green side and follow mode changes go both to the view and to LocalSettings. GPS updates and
 * watch binding run between onResume and onPause, and Back asks before ending the round.
 */
package co.draleria.apps.voya.Activity.CourseNavigation;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.location.Location;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import co.draleria.apps.voya.Activity.Score.Dialog.DialogScoreAdd;
import co.draleria.apps.voya.Activity.WrappedActivity;
import co.draleria.apps.voya.Data.GCWrapper;
import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Data.Objects.DistanceInfo;
import co.draleria.apps.voya.Data.Objects.GCIndex;
import co.draleria.apps.voya.Data.SoundLoader;
import co.draleria.apps.voya.Dialog.DialogDetectNearby;
import co.draleria.apps.voya.Dialog.DialogDistance;
import co.draleria.apps.voya.Dialog.DialogHelp;
import co.draleria.apps.voya.Dialog.DialogNotification;
import co.draleria.apps.voya.Dialog.DialogNotifyLogIn;
import co.draleria.apps.voya.Dialog.DialogSelectNavigationIndex;
import co.draleria.apps.voya.Dialog.DialogSimpleNotification;
import co.draleria.apps.voya.Dialog.DialogTips;
import co.draleria.apps.voya.Dialog.DialogWebHoleMemo;
import co.draleria.apps.voya.Enums.HolecupOffset;
import co.draleria.apps.voya.Enums.NavMode;
import co.draleria.apps.voya.Enums.PinType;
import co.draleria.apps.voya.HTTP.Objects.ScoreCard;
import co.draleria.apps.voya.HTTP.REST;
import co.draleria.apps.voya.Helpers.Commons;
import co.draleria.apps.voya.Helpers.Constants;
import co.draleria.apps.voya.Helpers.DateTime;
import co.draleria.apps.voya.Helpers.GPS;
import co.draleria.apps.voya.Helpers.ViewHelper;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.View.CheckableCompatImageButton;
import co.draleria.apps.voya.View.Navigation.NavigationView;
import co.draleria.apps.voya.Wear.WearDeviceBinder;

/**
 * Domestic course navigation: the loaded course (GCWrapper) hole by hole, each page a hole image
 * (CourseView) with its green (GreenView), and the menu controls around it.
 */
public class ActivityCourseNavigation extends WrappedActivity {

    public static final String TAG = "ActivityCourseNavigation";

    LocalSettings localSettings;
    SoundLoader soundLoader;
    WearDeviceBinder wearDeviceBinder;

    ViewPager2 viewPager;
    AdapterNavViewPager adapterNavViewPager;
    /**
     * Final and updated in place by setHoleInfo, so the dialogs it is handed see the current hole
     * without being given a new object.
     */
    final GCIndex currentIndex = new GCIndex();
    /**
     * The last hole offered by the nearby-hole prompt, kept so the same offer is not repeated on
     * every GPS fix.
     */
    GCIndex askedNearHole;
    /**
     * Null until a page first reports a distance, so the distance button does nothing before then.
     */
    DistanceInfo distanceInfo;

    ConstraintLayout layoutMenu;
    ToggleButton toggleMenu;
    LinearLayout layoutMenuLeft, layoutMenuRight;
    CheckableCompatImageButton btHoleOffsetChange, btChangeGreen, btGPS, btHelp, btShowDistance;
    CheckableCompatImageButton btCourseMode, btDistanceMode, btApproach, btShowCarry, btHoleCupToGps;
    CheckableCompatImageButton btShowContour, btMemo, btShowScoreCard, btShow3DVideo;
    AppCompatImageButton btTouchLock;

    LinearLayout layoutDistanceInfo, layoutCourseTitle;
    TextView tvGcTitle, tvCourseTitle, tvHoleNum, tvPar, tvDistance, tvDistanceCorrection, tvHeightDiff;

    ConstraintLayout layoutTouchLock;
    LinearLayout layoutReleaseLock;

    View includedHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_navigation);
        // Cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        localSettings = LocalSettings.getInstance(this);
        soundLoader = SoundLoader.getInstance(this);
        wearDeviceBinder = new WearDeviceBinder(this);
        wearDeviceBinder.setInitialStartingWear(true);

        layoutMenu = findViewById(R.id.layoutMenu);
        layoutMenuLeft = findViewById(R.id.layoutMenuLeft);
        layoutMenuRight = findViewById(R.id.layoutMenuRight);
        toggleMenu = findViewById(R.id.toggleMenu);

        layoutCourseTitle = findViewById(R.id.layoutCourseTitle);
        tvGcTitle = findViewById(R.id.tvGcTitle);
        tvCourseTitle = findViewById(R.id.tvCourseTitle);
        // Marquee scrolling of long titles only runs on a selected, single-line TextView.
        for (TextView tv : new TextView[]{tvGcTitle, tvCourseTitle}) {
            tv.setSelected(true);
            tv.setSingleLine();
            tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
        tvHoleNum = findViewById(R.id.tvHoleNum);
        tvPar = findViewById(R.id.tvPar);

        layoutDistanceInfo = findViewById(R.id.layoutDistanceInfo);
        tvDistance = findViewById(R.id.tvDistance);
        tvDistanceCorrection = findViewById(R.id.tvDistanceCorrection);
        tvHeightDiff = findViewById(R.id.tvHeightDiff);

        btHoleOffsetChange = findViewById(R.id.btHoleOffsetChange);
        btChangeGreen = findViewById(R.id.btChangeGreen);
        btGPS = findViewById(R.id.btGPS);
        btHelp = findViewById(R.id.btHelp);
        btShowDistance = findViewById(R.id.btShowDistance);
        btCourseMode = findViewById(R.id.btCourseMode);
        btDistanceMode = findViewById(R.id.btDistanceMode);
        btApproach = findViewById(R.id.btApproach);
        btShowCarry = findViewById(R.id.btShowCarry);
        btHoleCupToGps = findViewById(R.id.btHoleCupToGps);
        btShowContour = findViewById(R.id.btShowContour);
        btMemo = findViewById(R.id.btMemo);
        btShowScoreCard = findViewById(R.id.btShowScoreCard);
        btShow3DVideo = findViewById(R.id.btShow3DVideo);
        btTouchLock = findViewById(R.id.btTouchLock);

        layoutCourseTitle.setOnClickListener(v -> {
            soundLoader.playMenuSelectCourseNotify();
            // The chosen course and hole come back through setCurrentHoleView, which moves the
            // pager.
            new DialogSelectNavigationIndex(currentIndex, this::setCurrentHoleView).show(this);
        });
        layoutDistanceInfo.setOnClickListener(listenerToggleDistanceUnit);
        btHoleOffsetChange.setOnClickListener(listenerHoleOffsetChange);
        btChangeGreen.setOnClickListener(listenerChangeGreen);
        btGPS.setOnClickListener(listenerToggleGPS);
        btShowDistance.setOnClickListener(listenerShowDistance);
        btCourseMode.setOnClickListener(v -> setNavMode(NavMode.VIEW));
        btDistanceMode.setOnClickListener(v -> {
            soundLoader.playMenuTargetDistanceNotify();
            setNavMode(NavMode.DISTANCE);
        });
        btApproach.setOnClickListener(v -> {
            soundLoader.playMenuApproachNotify();
            setNavMode(NavMode.APPROACH);
        });
        btShowCarry.setOnClickListener(listenerCarry);
        btHoleCupToGps.setOnClickListener(v -> setHoleCupToGps());
        btShowContour.setOnClickListener(listenerShowTips);
        btMemo.setOnClickListener(listenerHoleMemo);
        btShowScoreCard.setOnClickListener(listenerScoreCard);
        btShow3DVideo.setOnClickListener(listenerShow3DVideo);

        toggleMenu.setOnCheckedChangeListener((buttonView, isChecked) -> showMenu(isChecked));
        // The listener is attached first, so this call runs showMenu(true) if the toggle starts
        // unchecked.
        toggleMenu.setChecked(true);

        layoutTouchLock = findViewById(R.id.layoutTouchLock);
        layoutReleaseLock = findViewById(R.id.layoutReleaseLock);
        // The lock overlay covers the screen until it is released with a double tap on
        // layoutReleaseLock.
        btTouchLock.setOnClickListener(v -> layoutTouchLock.setVisibility(View.VISIBLE));
        layoutReleaseLock.setOnClickListener(releaseScreenLockListener);

        includedHelp = findViewById(R.id.includedHelp);
        includedHelp.findViewById(R.id.btDismissHelp).setOnClickListener(v -> includedHelp.setVisibility(View.GONE));
        btHelp.setOnClickListener(v -> toggleHelp());
        // The full help picture (DialogHelp) is a long press on the help button.
        btHelp.setOnLongClickListener(v -> {
            new DialogHelp().show(this);
            return true;
        });

        viewPager = findViewById(R.id.viewPager);
        adapterNavViewPager = new AdapterNavViewPager();
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        viewPager.setAdapter(adapterNavViewPager);
        viewPager.registerOnPageChangeCallback(onPageChangeCallback);
        // The screen always opens on the first hole of the first course.
        setCurrentHoleView(0, 0);

        // Only the listener is added here; location updates themselves start in onResume.
        GPS.getInstance(this).addOnEventListener(listenerGpsEvent);

        // The watch asks for yardage from its own position, or to move the cup to the GPS position.
        GCWrapper gcWrapper = GCWrapper.getInstance();
        // runOnUiThread keeps the view update on the main thread, whatever thread the watch
        // callback comes from.
        gcWrapper.onWearLocationListener = location -> runOnUiThread(() -> {
            NavigationView navigationView = getNavigationView();
            if (navigationView != null) navigationView.updateGPSLocation(location);
        });
        gcWrapper.onRequestPinToGpsListener = () -> runOnUiThread(this::setHoleCupToGps);
    }

    /**
     * Moves the pager to a hole without animation and refreshes the header labels for it.
     */
    private void setCurrentHoleView(int idxCourse, int idxHole) {
        adapterNavViewPager.setData(idxCourse);
        // The pager is effectively endless; start at a whole number of laps near its middle so
        // that adding idxHole lands on the requested hole.
        int half = Integer.MAX_VALUE / 2;
        // Example with 18 holes: half is 1073741823, which leaves remainder 9, so startIdx is
        // 1073741814 (a multiple of 18), and hole 4 lands at 1073741818. The hole count must be
        // above zero, or the modulo throws.
        int startIdx = half - half % GCWrapper.getInstance().getHoleCount(idxCourse);
        viewPager.setCurrentItem(startIdx + idxHole, false);
        // The labels are set here directly instead of waiting for the pager's idle callback.
        setHoleInfo(idxCourse, idxHole);
    }

    /**
     * Writes the index first, because getCurrent reads it; the hole number is shown 1-based.
     */
    public void setHoleInfo(int idxCourse, int idxHole) {
        currentIndex.idxCourse = idxCourse;
        currentIndex.idxHole = idxHole;

        GCWrapper.Current current = currentIndex.getCurrent();
        tvGcTitle.setText(current.getGcTitle());
        tvCourseTitle.setText(current.getCourseTitle());
        tvHoleNum.setText(getString(R.string.nav_info_title_hole, current.getIdxHole() + 1));
        tvPar.setText(String.valueOf(current.getPar()));
    }

    /** Called by the hole's NavigationViews with the distance from the tee (or GPS) to the hole cup. */
    public void setDistanceInfo(DistanceInfo distanceInfo) {
        // Kept so the distance button can open the detailed breakdown later.
        this.distanceInfo = distanceInfo;
        String correction = distanceInfo.getDistCorrectionString(this);
        tvDistanceCorrection.setText(correction);
        tvDistance.setText(distanceInfo.getDistFlatString(this));
        tvHeightDiff.setText(distanceInfo.getHeightDiffString(this));
        tvHeightDiff.setTextColor(Commons.getHeightColor(this, distanceInfo.heightDiff));

        // Each report is also pushed to bound watches as the course title and the corrected
        // distance text.
        wearDeviceBinder.sendYardage(new String[]{GCWrapper.getInstance().getGcTitle(), correction});
    }

    /**
     * Returns null when no holder is bound at the current position, so every caller checks for
     * null first.
     */
    NavigationView getNavigationView() {
        // The visible page is the holder bound at the pager's current position.
        RecyclerView recyclerView = (RecyclerView) viewPager.getChildAt(0);
        // ViewPager2's only child is its internal RecyclerView, and pager positions match adapter
        // positions.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(viewPager.getCurrentItem());
        return holder == null ? null : holder.itemView.findViewById(R.id.ivCourse);
    }

    private void setNavMode(NavMode navMode) {
        NavigationView navigationView = getNavigationView();
        if (navigationView == null) return;
        navigationView.setNavMode(navMode);
        // The green view, when present, follows the course view's mode.
        if (navigationView.childView != null) navigationView.childView.setNavMode(navMode);
        setNavModeButtons(navMode);
    }

    private void setNavModeButtons(NavMode navMode) {
        // Exactly one of the three mode buttons ends up checked.
        btCourseMode.setChecked(navMode == NavMode.VIEW);
        btDistanceMode.setChecked(navMode == NavMode.DISTANCE);
        btApproach.setChecked(navMode == NavMode.APPROACH);
    }

    private void notice(int resString) {
        DialogSimpleNotification.make(getString(resString), 2000, Gravity.BOTTOM).show(this);
    }

    //-------
    // Buttons
    //-------
    View.OnClickListener listenerHoleOffsetChange = view -> {
        NavigationView navigationView = getNavigationView();
        if (navigationView == null) return;

        // MID -> FRONT -> BACK -> MID; the offset is kept so the distance voice names it.
        HolecupOffset offset;
        // Any offset other than MID or FRONT falls to the default case and wraps back to MID.
        switch (navigationView.getHoleCupOffset()) {
            case MID:
                offset = HolecupOffset.FRONT;
                soundLoader.playSelectedPinFrontNotify();
                break;
            case FRONT:
                offset = HolecupOffset.BACK;
                soundLoader.playSelectedPinBackNotify();
                break;
            default:
                offset = HolecupOffset.MID;
                soundLoader.playSelectedPinMidNotify();
                break;
        }
        navigationView.setHoleCupOffset(offset);
        // Saved to settings as well as applied to the visible view.
        localSettings.setHoleCupOffset(offset);
    };

    View.OnClickListener listenerChangeGreen = view -> {
        NavigationView navigationView = getNavigationView();
        if (navigationView == null) return;

        // Left becomes right; any other current value becomes left.
        PinType green = navigationView.getGreenDirection() == PinType.GREENLEFT ? PinType.GREENRIGHT : PinType.GREENLEFT;
        // A false result is treated as a one-green hole: nothing is saved and the single-green
        // warning plays instead.
        if (navigationView.setGreenDirection(green)) {
            localSettings.setDefaultGreen(green);
            if (green == PinType.GREENLEFT) {
                soundLoader.playSelectedGreenLeftNotify();
                notice(R.string.simple_notification_left_green);
            } else {
                soundLoader.playSelectedGreenRightNotify();
                notice(R.string.simple_notification_right_green);
            }
        } else {
            soundLoader.playSingleGreenWarning();
            notice(R.string.simple_notification_single_green);
        }
    };

    View.OnClickListener listenerShowDistance = view -> {
        if (distanceInfo == null) return;
        new DialogDistance(false, distanceInfo.distFlat, distanceInfo.heightDiff, distanceInfo.distCorrection).show(this);
    };

    View.OnClickListener listenerToggleDistanceUnit = v -> {
        NavigationView navigationView = getNavigationView();
        if (navigationView == null) return;

        // Toggles between meters and yards, then redraws the view and asks it to report its
        // distance again so the header shows the new unit.
        if (localSettings.getDistanceUnit() == LocalSettings.METER) {
            localSettings.setDistanceUnit(LocalSettings.YARD);
            soundLoader.playSelectedYardNotify();
        } else {
            localSettings.setDistanceUnit(LocalSettings.METER);
            soundLoader.playSelectedMeterNotify();
        }
        navigationView.invalidate();
        navigationView.notifyChangeDistance();
    };

    View.OnClickListener listenerToggleGPS = v -> {
        NavigationView navigationView = getNavigationView();
        if (navigationView == null) return;

        // One notice is shown at the end, whichever branch ran.
        int message;
        GPS gps = GPS.getInstance(this);
        boolean isActivatedGps = gps.getActivation();

        if (!isActivatedGps) {
            // without GPS the view stays on the tee, and the saved choice is kept
            message = R.string.simple_notification_invalid_GPS;
            navigationView.setFollowMode(PinType.TEE);
        } else if (navigationView.getFollowMode() == PinType.GPS) {
            message = R.string.simple_notification_not_GPS;
            setFollowModeAndSave(PinType.TEE);
        } else {
            // Switching GPS on always sets the GPS follow mode; only the notice differs when the
            // position is outside the hole.
            message = navigationView.getIsInboundGps() ? R.string.simple_notification_use_GPS : R.string.simple_notification_not_inbound;
            soundLoader.playGPSNotify();
            setFollowModeAndSave(PinType.GPS);
        }
        notice(message);
        // The button's checked state is taken from the view after the change, not from the
        // requested mode.
        setGpsButtonState(isActivatedGps, navigationView.getFollowMode());
    };

    /**
     * The first press drops the carry marker at the GPS position (the button blinks until the next
     * press); the second shows the distance walked since and logs the use.
     */
    View.OnClickListener listenerCarry = v -> {
        NavigationView navigationView = getNavigationView();
        if (navigationView == null) return;

        // The returned value is either one of the two sentinel results or a measured distance.
        float distance = navigationView.getCarryDistance();
        if (distance == Constants.RESULT_CARRY_NOT_INBOUND) {
            notice(R.string.simple_notification_carry_not_inbound);
        } else if (distance == Constants.RESULT_CARRY_SET_STARTING) {
            soundLoader.playSelectedCarryDistanceNotify();
            notice(navigationView.getFollowMode() == PinType.GPS ? R.string.simple_notification_carry_start
                    : R.string.simple_notification_carry_can_use_follow_GPS);
            btShowCarry.startBlink();
        } else {
            // Only the measured carry is passed, as the last value; the flat and height slots get
            // Float.MIN_VALUE.
            new DialogDistance(true, Float.MIN_VALUE, Float.MIN_VALUE, distance).show(this);
            REST.logRunCarry(this, GCWrapper.getInstance().getGcID());
        }
    };

    /** Moves the hole cup to where the golfer stands on the green, and shares that pin position. */
    private void setHoleCupToGps() {
        NavigationView navigationView = getNavigationView();
        if (navigationView == null) return;

        GPS gps = GPS.getInstance(this);
        Location location = gps.getLastLocation();
        // GPS must be on, have a fix, and be inside the hole's bounds before the green check is
        // made.
        if (!gps.getActivation() || location == null || !navigationView.getIsInboundGps()) {
            notice(R.string.simple_notification_pin_to_GPS_invalid);
        } else if (navigationView.childView == null || !navigationView.childView.isGeoPosInboundBitmap(location)) {
            notice(R.string.simple_notification_pin_to_GPS_not_on_green);
        } else {
            navigationView.setHoleCupPositionToGpsPosition();
            // The view moves the cup first, then the new pin position is posted for this hole.
            currentIndex.getCurrent().postGpsPin(this, location);
        }
    }

    View.OnClickListener listenerShowTips = v -> {
        // A pro tip image decides both the spoken cue and which content DialogTips shows.
        boolean hasProTip = currentIndex.getCurrent().getProTipImage() != null;
        if (hasProTip) soundLoader.playMenuProTipNotify();
        else soundLoader.playMenuContourNotify();
        new DialogTips(currentIndex, hasProTip).show(this);
    };

    View.OnClickListener listenerHoleMemo = v -> {
        if (!localSettings.validateUserID()) {
            DialogNotifyLogIn.showInUseRequest(this);
            return;
        }
        GCWrapper.Current current = currentIndex.getCurrent();
        // Both memo URLs use the same format arguments: user, course, course-table IDs and the
        // 1-based hole number.
        Object[] args = {localSettings.getUserID(), current.getGcID(), current.getCtID(), current.getIdxHole() + 1};
        String urlHole = getString(R.string.URL_Memo_Hole, args);
        DialogWebHoleMemo dialog = new DialogWebHoleMemo(urlHole, R.layout.dialog_web_holememo);
        // Each extra button ID is mapped to the URL it loads in the dialog.
        dialog.additionalBindMap.put(R.id.btMyMemo, urlHole);
        dialog.additionalBindMap.put(R.id.btOtherMemo, getString(R.string.URL_Memo_Others, args));
        dialog.show(getSupportFragmentManager(), DialogWebHoleMemo.TAG);
    };

    /**
     * Opens today's card of this course if the server has one (after asking), otherwise adds a new
     * card on the server and opens it.
     */
    View.OnClickListener listenerScoreCard = v -> {
        if (!localSettings.validateUserID()) {
            DialogNotifyLogIn.showInUseRequest(this);
            return;
        }
        soundLoader.playMenuScoreBoardNotify();
        GCWrapper gcWrapper = GCWrapper.getInstance();
        REST.getScoreLast(this, localSettings.getUserID(), gcWrapper.getGcID(), DateTime.getToday(), last -> {
            // A null result, a null ID or the "empty" ID all mean there is no card for today, so a
            // new one is added without asking.
            if (last == null || last.scoreID == null || last.scoreID.equals("empty")) {
                addNewScoreCard();
                return;
            }
            DialogNotification dialog = new DialogNotification();
            dialog.setContents(getString(R.string.score_alert_exist_title), getString(R.string.score_alert_exist_body));
            dialog.setButtonTitles(getString(R.string.score_alert_exist_btAccept), getString(R.string.score_alert_exist_btDecline));
            dialog.setVisibility(true, true, true);
            dialog.setOnButtonListener(new DialogNotification.OnApplyListener() {
                @Override
                public void onPositive() {
                    // The existing card opens with true; cards just added open with false.
                    new DialogScoreAdd(last, true, null).show(ActivityCourseNavigation.this);
                }

                @Override
                public void onNegative() {
                    // Declining the existing card starts a fresh one instead of leaving the menu.
                    addNewScoreCard();
                }
            });
            dialog.show(this);
        });
    };

    private void addNewScoreCard() {
        ScoreCard card = new ScoreCard(this, GCWrapper.getInstance().getDataGC());
        // The card is built from the loaded course data, and the dialog shows the card the server
        // returns.
        REST.addScore(this, card, added -> new DialogScoreAdd(added, false, null).show(this));
    }

    /** Plays the hole's 3D video; the URL is fetched now if the loader has not filled it in. */
    View.OnClickListener listenerShow3DVideo = v -> {
        GCWrapper.Current current = currentIndex.getCurrent();
        String url = current.getVideoUrl();
        // A null URL means no video, an empty string means not fetched yet, and any other value is
        // played at once.
        if (url == null) return; // the hole has no video
        if (!url.isEmpty()) {
            startVideo(url);
            return;
        }
        REST.getVideoUrl(this, current.getGcID(), current.getCtID(), current.getIdxHole(), fetched -> {
            // A "null" reply is stored as null, so the next tap returns early without asking the
            // server again.
            current.setVideoUrl("null".equals(fetched) ? null : fetched);
            if (current.getVideoUrl() != null) startVideo(fetched);
        });
    };

    private void startVideo(String url) {
        Intent intent = new Intent(this, ActivityVideoPlayer.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    /** Releasing the lock needs two taps within 500 ms. */
    private final View.OnClickListener releaseScreenLockListener = new View.OnClickListener() {
        // The first tap arms the flag and each tap clears it 500 ms later. For example, taps at 0
        // and 300 ms release the lock, but taps at 0 and 600 ms do not.
        boolean isClicked = false;
        final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void onClick(View v) {
            if (isClicked) layoutTouchLock.setVisibility(View.GONE);
            isClicked = true;
            handler.postDelayed(() -> isClicked = false, 500);
        }
    };

    ViewPager2.OnPageChangeCallback onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            // The page is only handled once scrolling has settled.
            if (state != ViewPager2.SCROLL_STATE_IDLE) return;
            NavigationView navigationView = getNavigationView();
            if (navigationView == null) return;
            // The hole cue sounds only when the settled page is a different hole.
            if (navigationView.getIdxHole() != currentIndex.idxHole) soundLoader.playMenuSelectHoleNotify();
            setHoleInfo(navigationView.getIdxCourse(), navigationView.getIdxHole());
            // pages beside this one report their distance while they attach: report this hole's again
            navigationView.notifyChangeDistance();
            // The mode buttons follow the mode held by the newly shown page.
            setNavModeButtons(navigationView.getNavMode());
        }
    };

    /**
     * A fix moves the GPS pin (out of bounds, or with GPS lost, distances follow the tee) and, near
     * another hole's pins, offers once to move to that hole.
     */
    private final GPS.OnEventListener listenerGpsEvent = (is_gps_on, location) -> {
        NavigationView navigationView = getNavigationView();
        if (navigationView == null) return;
        // Losing GPS moves the view to tee follow without saving it, so the saved preference
        // survives.
        if (!is_gps_on) navigationView.setFollowMode(PinType.TEE);
        navigationView.updateGPSLocation(location);
        setGpsButtonState(is_gps_on, navigationView.getFollowMode());

        // With no fix, the view is still updated, but the nearby-hole check is skipped.
        if (location == null) return;
        GCIndex nearHole = GCWrapper.getInstance().getNearestHoleIndex(location);
        // Nothing is offered for no nearby hole, for the hole already shown, or for the hole last
        // offered.
        if (nearHole == null || isSameHole(nearHole, currentIndex) || isSameHole(nearHole, askedNearHole)) return;
        // Recorded before the dialog opens, so a declined offer is not repeated until a different
        // hole is offered.
        askedNearHole = nearHole;
        DialogDetectNearby.showNearHole(this, nearHole, new DialogNotification.OnApplyListener() {
            @Override
            public void onPositive() {
                setCurrentHoleView(nearHole.idxCourse, nearHole.idxHole);
            }

            @Override
            public void onNegative() {
            }
        });
    };

    /**
     * a comes from a non-null check at the call site; b may be null and then counts as no match.
     */
    private static boolean isSameHole(GCIndex a, GCIndex b) {
        return b != null && a.idxCourse == b.idxCourse && a.idxHole == b.idxHole;
    }

    private void setGpsButtonState(boolean is_gps_on, PinType followMode) {
        btGPS.setChecked(followMode == PinType.GPS);
        // The icon shows the GPS error image whenever GPS is off, whatever the follow mode.
        btGPS.setImageResource(is_gps_on ? R.drawable.cb_button_nav_gps_ic_selector : R.drawable.ic_hole_gps_error_black);
    }

    private void setFollowModeAndSave(PinType followMode) {
        // Nothing is saved when no page is bound.
        NavigationView navigationView = getNavigationView();
        if (navigationView == null) return;
        navigationView.setFollowMode(followMode);
        localSettings.setDefaultFollow(followMode);
    }

    private void showMenu(boolean show) {
        // Hidden panels slide past their own width plus 20 dp, so they end fully off screen.
        float offset = ViewHelper.dpToPx(this, 20);
        ObjectAnimator.ofFloat(layoutMenuLeft, "translationX", show ? 0 : -layoutMenuLeft.getWidth() - offset).setDuration(80).start();
        ObjectAnimator.ofFloat(layoutMenuRight, "translationX", show ? 0 : layoutMenuRight.getWidth() + offset).setDuration(80).start();
        ObjectAnimator.ofFloat(btGPS, "translationX", show ? 0 : -btGPS.getWidth() - offset).setDuration(80).start();
    }

    private void toggleHelp() {
        if (includedHelp.getVisibility() == View.VISIBLE) {
            includedHelp.setVisibility(View.GONE);
            return;
        }
        // each help bubble shows only while the control it describes is shown
        int[][] pairs = {
                {R.id.layoutCourseTitle, R.id.layoutCourseTitleHelp}, {R.id.layoutDistanceInfo, R.id.layoutDistanceInfoHelp},
                {R.id.btGPS, R.id.btGPSHelp}, {R.id.btHoleOffsetChange, R.id.btHoleOffsetChangeHelp},
                {R.id.btChangeGreen, R.id.btChangeGreenHelp}, {R.id.btTouchLock, R.id.btTouchLockHelp},
                {R.id.btShowDistance, R.id.btShowDistanceHelp}, {R.id.btDistanceMode, R.id.btDistanceModeHelp},
                {R.id.btApproach, R.id.btApproachHelp}, {R.id.btShowCarry, R.id.btShowCarryHelp},
                {R.id.btShowContour, R.id.btShowContourHelp}, {R.id.btMemo, R.id.btMemoHelp},
                {R.id.btShowScoreCard, R.id.btShowScoreBoardHelp}, {R.id.btShow3DVideo, R.id.btShow3DVideoHelp}};
        for (int[] pair : pairs)
            includedHelp.findViewById(pair[1]).setVisibility(findViewById(pair[0]).getVisibility());
        includedHelp.setVisibility(View.VISIBLE);
    }

    private void showDialogStopRound() {
        DialogNotification dialogNotification = new DialogNotification();
        dialogNotification.setContents(getString(R.string.stopRound_title), getString(R.string.stopRound_title_body));
        dialogNotification.setButtonTitles(getString(R.string.stopRound_title_btAccept), getString(R.string.stopRound_title_btDecline));
        dialogNotification.setVisibility(true, true, true);
        dialogNotification.setOnButtonListener(new DialogNotification.OnApplyListener() {
            @Override
            public void onPositive() {
                // Finishing here makes isFinishing true in onDestroy, which disposes the course
                // data.
                finish();
            }

            @Override
            public void onNegative() {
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
        // Location updates only run while the screen is in the foreground.
        GPS.getInstance(this).startLocationUpdates();
        wearDeviceBinder.bind();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GPS.getInstance(this).stopLocationUpdates();
        wearDeviceBinder.unbind();
    }

    @Override
    protected void onDestroy() {
        // The GPS singleton outlives this screen, so the listener must be removed to stop
        // callbacks into a destroyed activity.
        GPS.getInstance(this).removeOnEventListener(listenerGpsEvent);
        // Kept while the screen is only re-created (e.g. on rotation)
        if (isFinishing()) GCWrapper.dispose();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it only goes through the stop-round dialog.
        showDialogStopRound();
    }
}
