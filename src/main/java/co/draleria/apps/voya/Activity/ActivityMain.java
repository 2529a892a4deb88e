/*
 * Runs the app's home screen: it wires menu buttons to screens and web dialogs, then runs start-up
 * work on a background HandlerThread. That thread drains a queue holding a log-in prompt and a
 * wear-app check, then starts GPS updates. Each queued task blocks the thread, so they run one
 * after another. The back key goes through a close ad or a confirm dialog. onCreate also shows an
 * interstitial ad on each resume, sets up a points offerwall on demand, and checks for an in-app
 * update. Lifecycle methods start and stop GPS and the wear binding in matching pairs.
 */
package co.draleria.apps.voya.Activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.wear.remote.interactions.RemoteActivityHelper;

import co.draleria.apps.voya.Activity.CourseList.ActivityCourseList;
import co.draleria.apps.voya.Activity.CourseNavigation.ActivityCourseNavigation;
import co.draleria.apps.voya.Activity.CourseNavigation.ActivityVideoPlayer;
import co.draleria.apps.voya.Activity.NationList.ActivityNationList;
import co.draleria.apps.voya.Activity.Score.ActivityScoreList;
import co.draleria.apps.voya.Activity.Score.Dialog.DialogScoreAdd;
import co.draleria.apps.voya.Data.GCLoader;
import co.draleria.apps.voya.Data.GCWrapper;
import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Data.SoundLoader;
import co.draleria.apps.voya.Dialog.DialogDetectNearby;
import co.draleria.apps.voya.Dialog.DialogNotification;
import co.draleria.apps.voya.Dialog.DialogNotifyLogIn;
import co.draleria.apps.voya.Dialog.DialogPermission;
import co.draleria.apps.voya.Dialog.DialogSimpleNotification;
import co.draleria.apps.voya.Dialog.DialogWearAppDownload;
import co.draleria.apps.voya.Dialog.DialogWeb;
import co.draleria.apps.voya.HTTP.Objects.ScoreCard;
import co.draleria.apps.voya.HTTP.REST;
import co.draleria.apps.voya.Helpers.BackPressCloseManager;
import co.draleria.apps.voya.Helpers.Commons;
import co.draleria.apps.voya.Helpers.Constants;
import co.draleria.apps.voya.Helpers.GPS;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.Wear.ActivityWearTest;
import co.draleria.apps.voya.Wear.WearDevice;
import co.draleria.apps.voya.Wear.WearDeviceBinder;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyCloseAd;
import com.fsn.cauly.CaulyCloseAdListener;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallException;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;

import kr.co.cyvevia.sdk.offerwall.core.PointClickAd;
import kr.co.cyvevia.sdk.offerwall.core.events.PackageReceiver;

/**
 * Serves as its own listener for both ad types, so ad callbacks arrive on these methods and can
 * read the activity's fields directly.
 */
public class ActivityMain extends WrappedActivity
        implements CaulyInterstitialAdListener, CaulyCloseAdListener {
    public static final String TAG = "ActivityMain";

    /**
     * Set by onRequestInterstitial and cleared by onCancelInterstitial; onReceiveInterstitialAd
     * reads it to decide whether an ad that arrives later is shown or cancelled.
     */
    private boolean showInterstitial = false;
    /**
     * Created once in onCreate by initCaulyCloseAd and then used by onResume and onKeyDown.
     */
    CaulyCloseAd mCloseAd;
    /**
     * Stays null until initOfferWall registers it; deinitOfferWall unregisters it only when it is
     * non-null.
     */
    PackageReceiver packageReceiver;

    /**
     * Background thread whose looper runs runnableInitialize, so the blocking sleep loops in the
     * queued tasks never stall the UI thread.
     */
    private final HandlerThread threadTasks = new HandlerThread("Initializing Tasks Handler");
    /**
     * Filled in onCreate before initialization is posted and emptied by poll(), so each task runs
     * at most once even if runnableInitialize is posted again.
     */
    private final Queue<Runnable> queueInitializingTasks = new LinkedList<>();

    private SoundLoader soundLoader;
    private BackPressCloseManager backPressCloseManager;
    private DialogPermission dialogPermission;
    private WearDeviceBinder wearDeviceBinder;
    private LocalSettings localSettings;
    private Animation animButton;

    /**
     * Bound to threadTasks' looper, so anything posted here runs on the background thread in
     * posting order.
     */
    private Handler handlerInitialize;

    /**
     * Becomes true only after the queue is drained and GPS is started; onResume uses it so
     * location updates restart only after start-up has finished.
     */
    private boolean isInitialized = false;
    private boolean isInitOfferWall = false;

    Runnable runnableInitialize = new Runnable() {
        @Override
        public void run() {
            // Shows a notice that stays up while the queued tasks run, and is dismissed once the
            // queue is empty.
            DialogSimpleNotification notification = DialogSimpleNotification.make(getString(R.string.simple_notification_app_initialize), Gravity.CENTER);
            notification.show(ActivityMain.this);

            try {
                // A 50 ms pause comes before the first task runs.
                Thread.sleep(50);
            } catch (InterruptedException ignored) {}
            // Runs tasks one at a time on this thread; each blocks until its own dialog is done,
            // so the log-in prompt finishes before the wear check starts. A second post finds the
            // queue empty and only redoes the notice and the GPS start.
            while (!queueInitializingTasks.isEmpty()) {
                try {
                    Runnable runnableTask = queueInitializingTasks.poll();
                    if (runnableTask != null)
                        runnableTask.run();
                }
                catch (IllegalStateException illegalStateException) { illegalStateException.printStackTrace(); }
            }

            try { notification.dismiss();  }
            catch (IllegalStateException ignored) {}

            GPS.getInstance(ActivityMain.this).startLocationUpdates();
            isInitialized = true;
        }
    };

    Runnable runnableLogIn = new Runnable() {
        // Volatile because the dialog callbacks write it from another thread while run() polls it
        // on the background thread.
        private volatile boolean isRunning = true;

        @Override
        public void run() {
            // Shows the first log-in prompt, then holds the background thread until the user
            // either declines or closes the log-in web page.
            DialogNotifyLogIn.showInitialRequest(ActivityMain.this, logInRequestListener);

            // Polls every 50 ms and never resets the flag, so once cleared, the task cannot wait
            // again on a later run.
            while (isRunning) {
                try { Thread.sleep(50); }
                catch (InterruptedException ignored) {}
            }
        }

        final DialogNotification.OnApplyListener logInRequestListener = new DialogNotification.OnApplyListener() {
            @Override
            public void onPositive() {
                String webAddress = getString(R.string.URL_LogIn);

                DialogWeb dialogWeb = new DialogWeb(webAddress);
                // Accepting does not end the wait right away; the wait ends only when the log-in
                // web dialog is dismissed.
                dialogWeb.setOnDismissListener(() -> isRunning = false);
                dialogWeb.show(ActivityMain.this);
            }

            @Override
            public void onNegative() { isRunning = false; }
        };
    };

    Runnable runnableCheckWear = new Runnable() {
        // Volatile for the same reason as in runnableLogIn: the dialog callbacks clear it while
        // the background loop reads it.
        private volatile boolean isRunning = true;

        @Override
        public void run() {
            // Waits at most 3000 ms for the wear binder to report any device; if the list stays
            // empty for that long, the task ends without showing anything.
            long requestTerm = 3000;
            long checkTime = System.currentTimeMillis();

            List<WearDevice> downloadTargets = new ArrayList<>();

            while (checkTime + requestTerm > System.currentTimeMillis()) {
                List<WearDevice> deviceList = wearDeviceBinder.getDeviceList();

                if (deviceList.isEmpty()) {
                    // No devices reported yet, so it sleeps 50 ms and checks again until the 3000
                    // ms window runs out.
                    try { Thread.sleep(50);}
                    catch (InterruptedException ignored) {}
                    continue;
                }

                // Collects each connected device that lacks the app. downloadTargets is built only
                // once, because the loop breaks after the first non-empty list.
                for (WearDevice device : deviceList)
                    if (!device.isAppInstalled()) downloadTargets.add(device);
                // Offers the download only when every device lacks the app. For example, with 2
                // devices where 1 already has it, the sizes are 1 and 2, so no dialog appears.
                if (downloadTargets.size() == deviceList.size()) {
                    DialogWearAppDownload dialogWearAppDownload = new DialogWearAppDownload();
                    dialogWearAppDownload.setOnApplyListener(new DialogWearAppDownload.OnApplyListener() {
                        @Override
                        public void onPositive() {
                            // Builds the store page link by putting this app's package name into
                            // the store URL format, and marks it browsable so it opens in a
                            // browser or store on the watch.
                            Uri uri = Uri.parse(String.format(getString(R.string.URL_PlayStore), getString(R.string.package_name)));
                            Intent intent = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(uri);
                            // Only the first device missing the app gets the store page.
                            String downloadTarget = downloadTargets.get(0).getID();

                            RemoteActivityHelper remoteActivityHelper =
                                    new RemoteActivityHelper(ActivityMain.this, Executors.newSingleThreadExecutor());
                            // Opens the store page on the chosen watch, with the work run on a new
                            // single-thread executor.
                            remoteActivityHelper.startRemoteActivity(intent, downloadTarget);

                            DialogSimpleNotification.make(getString(R.string.simple_notification_open_wear_store), 3000, Gravity.CENTER)
                                    .show(ActivityMain.this);
                            isRunning = false;
                        }
                        @Override
                        public void onNegative() { isRunning = false; }
                    });
                    dialogWearAppDownload.show(ActivityMain.this);

                    // Holds the background thread until the user answers the download dialog, so
                    // initialization cannot finish while it is open.
                    while (isRunning) {
                        try { Thread.sleep(50); }
                        catch (InterruptedException ignored) {}
                    }
                }

                // Ends the check after the first non-empty device list, whether or not the dialog
                // was shown.
                break;
            }
        }

    };

    /**
     * Called when a course loader finishes; it opens the navigation screen and ignores the result.
     */
    GCLoader.OnLoadCompleteListener loadNavListener = result -> {
        Intent intent = new Intent(ActivityMain.this, ActivityCourseNavigation.class);

        // new Handler() takes the looper of the thread that calls the listener, and the screen
        // opens 1000 ms later.
        new Handler().postDelayed(() -> startActivity(intent), 1000);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        localSettings = LocalSettings.getInstance(this);
        animButton = AnimationUtils.loadAnimation(this, R.anim.bounce_button);

        soundLoader = SoundLoader.getInstance(this);

        backPressCloseManager = new BackPressCloseManager(this);

        // Reads the display size in pixels into locals; nothing else in this class reads them.
        checkResolution();

        dialogPermission = new DialogPermission(this);
        wearDeviceBinder = new WearDeviceBinder(this); wearDeviceBinder.setInitialStartingWear(false);

        // The GPS singleton holds this lambda, which captures the activity, until onDestroy clears
        // it. When GPS reports a nearby course, the lambda shows a dialog for it.
        GPS.getInstance(this).setOnDetectNearGcListener(course -> DialogDetectNearby.showNearGc(ActivityMain.this, course));

        // ***********************************
        // Activities Call

        findViewById(R.id.btCourseList).setOnClickListener(view -> {
            view.startAnimation(animButton);
            Intent intent = new Intent(this, ActivityCourseList.class);
            startActivity(intent);
        });

        findViewById(R.id.btNationList).setOnClickListener(view -> {
            view.startAnimation(animButton);
            Intent intent = new Intent(this, ActivityNationList.class);
            startActivity(intent);
        });

        findViewById(R.id.btShop).setOnClickListener(view -> {
            view.startAnimation(animButton);

            DialogWeb dialogWeb = new DialogWeb(getString(R.string.URL_Shop));
            dialogWeb.show(this);
        });

        findViewById(R.id.btReview).setOnClickListener(view -> {
                    view.startAnimation(animButton);
                    // Check user login for review
                    if(!LocalSettings.getInstance(this).validateUserID()) {
                        DialogNotifyLogIn.showInUseRequest(ActivityMain.this, "/bbs/board.php?bo_table=roundepi");
                        return;
                    }

                    DialogWeb dialogWeb = new DialogWeb(getString(R.string.URL_Review_All));
                    dialogWeb.show(ActivityMain.this);
                }
        );

        findViewById(R.id.btShowScoreList).setOnClickListener(view -> {
            view.startAnimation(animButton);
            // Check user login for score records
            if(!LocalSettings.getInstance(this).validateUserID()) {
                DialogNotifyLogIn.showInUseRequest(ActivityMain.this);
                return;
            }

            Intent intent = new Intent(this, ActivityScoreList.class);
            startActivity(intent);
        });

        findViewById(R.id.btMemo).setOnClickListener(view -> {
            view.startAnimation(animButton);
            // Check user login for memo
            if(!LocalSettings.getInstance(this).validateUserID()) {
                // Puts the stored user ID into the memo board query in the log-in request, even on
                // this branch where validation failed.
                DialogNotifyLogIn.showInUseRequest(ActivityMain.this, "/bbs/board.php?bo_table=holememo&amp;sca=&amp;sfl=mb_id%&amp;sop=and&amp;stx=" + LocalSettings.getInstance(this).getUserID());
                return;
            }

            // Adds the user ID to the end of the personal memo URL to open that user's memos.
            String url = getString(R.string.URL_Memo_Mine) + LocalSettings.getInstance(this).getUserID();
            DialogWeb dialogWeb = new DialogWeb(url);
            dialogWeb.show(this);
        });

        findViewById(R.id.btSettings).setOnClickListener(
                view -> {
                    view.startAnimation(animButton);
                    Intent intent = new Intent(this, ActivitySettings.class);
                    startActivity(intent);
                }
        );

        findViewById(R.id.btCommunity).setOnClickListener(
                view -> {
                    view.startAnimation(animButton);
                    DialogWeb dialogWeb = new DialogWeb(getString(R.string.URL_Commnunity));
                    dialogWeb.show(this);
                }
        );



        findViewById(R.id.btGolfVideo).setOnClickListener(view -> {
            view.startAnimation(animButton);

            // AdvertisingIdClient.getAdvertisingIdInfo blocks and may not run on the main thread,
            // so it runs on a new thread, and the dialog goes back to the UI thread.
            new Thread(() -> {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    String advertisingId = adInfo.getId();

                    runOnUiThread(() -> {
                        DialogWeb dialogWeb = new DialogWeb("https://www.toktoktok.ai/golfyardage");
                        dialogWeb.show(ActivityMain.this);

                        Log.d("AdId", "Advertising ID: " + advertisingId);
                    });
                } catch (Exception e) {
                    // If the ID cannot be fetched, the failure is only logged and no dialog opens.
                    Log.e("AdIdError", "Failed to fetch Advertising ID", e);
                }
            }).start();
        });

        findViewById(R.id.btPoint).setOnClickListener(view -> {

            // Check user login for the offerwall
            if(!LocalSettings.getInstance(this).validateUserID()) {
                DialogNotifyLogIn.showInUseRequest(ActivityMain.this);
                return;
            }

            initOfferWall();
            PointClickAd.showOfferwall(this, "포인트");
        });

        final ToggleButton toggleLocale = findViewById(R.id.toggleLocale);
        // The toggle is checked for English; any other stored locale shows as unchecked.
        toggleLocale.setChecked(localSettings.getLocale().equals("en") ? true : false);
        toggleLocale.setOnClickListener(view -> {
            // Reads the state the click just produced; the listeners below capture it to know
            // which way to revert.
            boolean isChecked = toggleLocale.isChecked();

            // Saves the new locale at once, before the user confirms in the dialog.
            localSettings.setLocale(isChecked ? "en" : "ko");

            DialogNotification notification = new DialogNotification();
            String title = getString(R.string.locale_title);
            String message = getString(R.string.locale_body);
            String tPositive = getString(R.string.locale_btAccept);
            String tNegative = getString(R.string.locale_btDecline);
            notification.setContents(title, message);
            notification.setButtonTitles(tPositive, tNegative);
            notification.setVisibility(true, true, true);
            notification.setOnButtonListener(new DialogNotification.OnApplyListener() {
                @Override
                public void onPositive() {
                    // Restart to apply the new locale
                    Commons.restartApplication(ActivityMain.this);
                }

                @Override
                public void onNegative() {
                    // Revert the locale change
                    toggleLocale.setChecked(isChecked ? false : true);
                    // Writes the locale back to its value before the click, so declining leaves
                    // both the toggle and the setting unchanged.
                    localSettings.setLocale(isChecked ? "ko" : "en");
                }
            });
            notification.show(this);
        });

        findViewById(R.id.btNav).setOnClickListener(view -> {
            // Loads course data with a fixed argument; when loading completes, loadNavListener
            // opens navigation.
            GCLoader loader = new GCLoader(ActivityMain.this, 81);
            loader.setOnLoadCompleteListener(loadNavListener);
            loader.run(ActivityMain.this, false);
        });

        findViewById(R.id.btVoiceTest).setOnClickListener(
                view -> {
                    GCLoader loader = new GCLoader(ActivityMain.this, 81);
                    loader.setOnLoadCompleteListener(result -> {
                        // Builds a score card from the course data the loader just placed in the
                        // GCWrapper singleton, so this must run only after loading completes.
                        ScoreCard scoreCard = new ScoreCard(ActivityMain.this, GCWrapper.getInstance().getDataGC());
                        DialogScoreAdd dialogScoreAdd = new DialogScoreAdd(scoreCard, false, null);
                        dialogScoreAdd.show(ActivityMain.this);
                    });
                    loader.run(ActivityMain.this, false);
                }
        );

        findViewById(R.id.btWebViewTest).setOnClickListener(
                view -> {
                    DialogWeb dialogWeb = new DialogWeb();
                    dialogWeb.show(this);
                }
        );

        findViewById(R.id.btVideoTest).setOnClickListener(
                view -> {
                    Intent intentVideoPlayer = new Intent(this, ActivityVideoPlayer.class);
                    // Starts the video player with a fixed sample file URL passed as the "URL"
                    // extra.
                    intentVideoPlayer.putExtra("URL", "https://media.example/files/gc/359/video/148_003_1_05_5.mp4");
                    startActivity(intentVideoPlayer);
                }
        );

        findViewById(R.id.btWearTest).setOnClickListener(
                view -> {
                    Intent intent = new Intent(this, ActivityWearTest.class);
                    startActivity(intent);
                }
        );

        findViewById(R.id.btNfcTest).setOnClickListener(view -> {
            Intent intent = new Intent(this, ActivityNfcTest.class);
            startActivity(intent);
        });

        // ***********************************

        threadTasks.start();
        // getLooper() waits for a started thread's looper, which is why threadTasks.start() comes
        // first.
        handlerInitialize = new Handler(threadTasks.getLooper());

        // The tasks are queued before initialization is posted, so runnableInitialize finds them
        // in this order: log-in, then wear check.
        queueInitializingTasks.add(runnableLogIn);
        queueInitializingTasks.add(runnableCheckWear);

        // If permissions are not yet granted, initialization waits until
        // onRequestPermissionsResult posts it.
        if(dialogPermission.checkPermissions()) {
            handlerInitialize.post(runnableInitialize);
        }

        REST.logAppLogin(this);

        initCaulyCloseAd();

        appUpdateManager = AppUpdateManagerFactory.create(this);
        // Runs asynchronously; an available flexible update leads to showUpdateDialog.
        checkForUpdate(); // 업데이트 확인
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears the launcher icon badge count to 0 each time the screen returns.
        Commons.updateIconBadge(this, 0);

        // Restarts location updates that onPause stopped, but only after start-up has finished;
        // before that, runnableInitialize starts them itself.
        if(isInitialized)
            GPS.getInstance(this).startLocationUpdates();

        // Binding here and unbinding in onPause keeps the wear connection open only while the
        // screen is in the foreground.
        wearDeviceBinder.bind();

        // Requests a new interstitial ad on every resume and marks it to be shown when it arrives.
        onRequestInterstitial(null);

        // Open a URL passed in with the launching intent: a push notice's web link, so only an
        // http(s) page of the app's own server; it is taken off the intent so it opens once
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String url = extras.getString("url");
            // The extra is read first and removed right after, so a later resume of the same
            // intent does not open the page again.
            getIntent().removeExtra("url");
            if (isOwnWebLink(url)) {
                DialogWeb dialogWeb = new DialogWeb(url);
                dialogWeb.show(this);
            }
        }

        if (mCloseAd != null) {
            // Resumes the close ad module created in onCreate.
            mCloseAd.resume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        wearDeviceBinder.unbind();

        // Stops location updates while in the background; onResume starts them again once
        // initialization is done.
        GPS.getInstance(this).stopLocationUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the initialization looper; work that has not started yet is dropped.
        threadTasks.quit();

        // Clears tasks not yet polled so they cannot run after the activity is gone.
        queueInitializingTasks.clear();

        // Removes the nearby-course listener from the GPS singleton, because the listener captures
        // this activity.
        GPS.getInstance(this).setOnDetectNearGcListener(null);

        deinitOfferWall();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Takes over the back key and returns true, so the activity is not finished directly; it
        // closes only from the close ad or the confirm dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If the close ad module has loaded, the close ad is shown; otherwise the plain
            // confirm dialog is shown.
            if (mCloseAd.isModuleLoaded() == true) {
                mCloseAd.show( this );
            }
            else {
                showDefaultClosePopup();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A confirm dialog: the positive button finishes the activity, and the negative button has no
     * listener, so it only dismisses.
     */
    private void showDefaultClosePopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("")
                .setMessage("종료 하시겠습니까?")
                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityMain.this.finish();
                    }
                })
                .setNegativeButton("아니요", null)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Posts initialization whatever the result, so start-up goes ahead even when the
        // permission is denied.
        handlerInitialize.post(runnableInitialize);

        switch (requestCode) {
            case Constants.REQUEST_CODE_PERMISSION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    Log.d(TAG, "Permission Request Code: " + requestCode + " Granted");
                else {
                    // On denial the permission check runs again.
                    dialogPermission.checkPermissions();
                    Log.d(TAG, "Permission Request Code: " + requestCode + " Denied");
                }

                return;
            default:
                Log.d(TAG, "Permission Request Code Invalid: " + requestCode);
        }
    }

    void checkResolution() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int height = dm.heightPixels;
        int width = dm.widthPixels;
    }

    /**
     * The View parameter is never read, so onResume passes null.
     */
    public void onRequestInterstitial(View view) {

        CaulyAdInfo adInfo = new CaulyAdInfoBuilder(getString(R.string.cauly_appcode)).build();

        CaulyInterstitialAd interstitalAd = new CaulyInterstitialAd();
        interstitalAd.setAdInfo(adInfo);
        interstitalAd.setInterstialAdListener(this);
        interstitalAd.requestInterstitialAd(this);
        // Sets the flag after the request, so the ad is shown when it arrives unless
        // onCancelInterstitial clears the flag first.
        showInterstitial = true;
    }

    public void onCancelInterstitial(View view) {
        showInterstitial = false;
    }

    @Override
    public void onReceiveInterstitialAd(CaulyInterstitialAd ad, boolean isChargable) {

        // The chargeable flag only changes the log message; the show or cancel choice depends on
        // showInterstitial alone.
        if (isChargable == false) {
            Log.d("CaulyExample", "free interstitial AD received.");
        } else {
            Log.d("CaulyExample", "normal interstitial AD received.");
        }

        if (showInterstitial) {
            ad.show();
        } else {
            ad.cancel();
        }

    }

    @Override
    public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd ad, int error, String errorMsg) {
        Log.d("CaulyExample", "failed to receive interstitial AD." + String.valueOf(error) + " : " + errorMsg);
    }

    @Override
    public void onClosedInterstitialAd(CaulyInterstitialAd ad) {
        Log.d("CaulyExample", "interstitial AD closed.");
    }

    @Override
    public void onLeaveInterstitialAd(CaulyInterstitialAd ad) {
        Log.d("CaulyExample", "interstitial AD left.");
    }

    /**
     * CaulyCloseAdListener 구현
     **/
    void initCaulyCloseAd() {
        // Uses the same app code as the interstitial, and registers this activity to receive the
        // close ad's callbacks.
        CaulyAdInfo adInfo = new CaulyAdInfoBuilder(getString(R.string.cauly_appcode)).build();
        mCloseAd = new CaulyCloseAd();
        mCloseAd.setAdInfo(adInfo);
        mCloseAd.setCloseAdListener(this);
    }

    @Override
    public void onReceiveCloseAd(CaulyCloseAd ad, boolean isChargable) {
    }

    @Override
    public void onShowedCloseAd(CaulyCloseAd ad, boolean isChargable) {
    }

    @Override
    public void onLeftClicked(CaulyCloseAd ad) {
    }

    @Override
    public void onRightClicked(CaulyCloseAd ad) {
        // Finishes the activity from the close ad's right button, which takes the place of the
        // confirm dialog's "yes".
        finish();
    }

    @Override
    public void onFailedToReceiveCloseAd(CaulyCloseAd ad, int errorCode, String errorMsg) {
    }

    @Override
    public void onLeaveCloseAd(CaulyCloseAd ad) {
    }

    void initOfferWall() {
        // Skips setup once the flag is set; the receiver below is also registered only while
        // packageReceiver is null.
        if (isInitOfferWall) return;

        // Starts the offerwall SDK with the app key and the stored user ID, which the login check
        // in the click handler has already validated.
        PointClickAd.init(getString(R.string.pointclick_app_key), LocalSettings.getInstance(this).getUserID());

        // Register the package receiver
        try {
            if (packageReceiver == null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                // Package added and removed broadcasts use the "package" data scheme, so the
                // filter must declare it or those broadcasts would not match.
                filter.addDataScheme("package");

                packageReceiver = new PackageReceiver();
                // Registered on the application context, so deinitOfferWall must unregister on
                // that same context.
                getApplicationContext().registerReceiver(packageReceiver , filter);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    void deinitOfferWall() {
        // Unregister the package receiver
        if (packageReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is only logged.
                getApplicationContext().unregisterReceiver(packageReceiver);
            } catch (IllegalArgumentException e) {
                Log.e("TAG", e.toString());
            }
        }
    }

    private AppUpdateManager appUpdateManager;

    /**
     * Request code under which the update flow is started; the result comes back to
     * onActivityResult.
     */
    private static final int REQUEST_CODE_UPDATE = 100;

    // 인앱 업데이트 타입: AppUpdateType.FLEXIBLE 또는 AppUpdateType.IMMEDIATE 사용 가능
    private static final int updateType = AppUpdateType.FLEXIBLE;

    /**
     * Asks the Play update service for update info without blocking; the result arrives through
     * the success and failure listeners.
     */
    private void checkForUpdate() {
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // The dialog appears only when an update is available and the flexible type is
                // allowed; every other case does nothing.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    // 사용자가 지원되는 업데이트 타입을 선택할 수 있는지 확인
                    if (appUpdateInfo.isUpdateTypeAllowed(updateType)) {
                        // 업데이트 가능; 다이얼로그를 표시해 사용자에게 업데이트를 제안
                        showUpdateDialog(appUpdateInfo);
                    }
                }
            }
        });

        // On failure it only reads the install error code.
        appUpdateInfoTask.addOnFailureListener(e -> {
            if (e instanceof InstallException) {
                InstallException installException = (InstallException) e;
                int errorCode = installException.getErrorCode();
            }
        });
    }

    /**
     * Not cancelable, so the user must pick update or later; choosing later only dismisses the
     * dialog.
     */
    private void showUpdateDialog(AppUpdateInfo appUpdateInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("새로운 버전이 있습니다")
                .setMessage("앱을 최신 버전으로 업데이트하시겠습니까?")
                .setPositiveButton("업데이트", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startUpdate(appUpdateInfo);
                    }
                })
                .setNegativeButton("나중에", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void startUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            // Starts the flexible update flow from this activity, using request code 100.
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    updateType,
                    this,
                    REQUEST_CODE_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            // A failure to launch the update flow is only printed.
            e.printStackTrace();
        }
    }

    // 사용자가 직접 앱을 업데이트할 수 있도록 Play 스토어 페이지를 엽니다.
    private void redirectToPlayStore() {
        try {
            // Google Play 스토어 앱을 열어 현재 앱의 상세 페이지로 이동
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The market: scheme opens the Play Store app; without one, ActivityNotFoundException
            // leads to the web page instead.
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Google Play 스토어 앱이 설치되어 있지 않다면 웹 브라우저를 사용하여 Play 스토어 웹 페이지로 이동
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands results, including those of the update flow, to the parent class without any
        // handling of its own.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
