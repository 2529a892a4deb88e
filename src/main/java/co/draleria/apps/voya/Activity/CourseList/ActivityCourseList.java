/*
 * Shows the course list for one nation, built from a cached list and a server response. The user
 * can switch between all courses and only those with downloaded archives, narrow by area, and
 * search by text. onResume resets the controls, shows the cache at once when nationID is 82, and
 * requests a fresh list. setListData turns each Course into a GCListItem wired to this activity's
 * callbacks and rebuilds the area spinner. Every change of radio button, area or query reruns
 * courseFilter, which fills AdapterCourseList and picks the background message. A banner ad sits
 * at the bottom.
 */
package co.draleria.apps.voya.Activity.CourseList;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.draleria.apps.voya.Activity.CourseNavigation.ActivityCourseNavigation;
import co.draleria.apps.voya.Activity.CourseNavigation.ActivitySimpleNavigation;
import co.draleria.apps.voya.Activity.WrappedActivity;
import co.draleria.apps.voya.Data.GCLoader;
import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Data.Objects.GCListItem;
import co.draleria.apps.voya.Dialog.DialogDetectNearby;
import co.draleria.apps.voya.Dialog.DialogDownloadArchive;
import co.draleria.apps.voya.Dialog.DialogNotification;
import co.draleria.apps.voya.Dialog.DialogNotifyLogIn;
import co.draleria.apps.voya.Dialog.DialogSimpleNotification;
import co.draleria.apps.voya.Dialog.DialogWeb;
import co.draleria.apps.voya.HTTP.Listeners.OnGetCourseListListener;
import co.draleria.apps.voya.HTTP.Objects.Course;
import co.draleria.apps.voya.HTTP.Objects.CourseLocation;
import co.draleria.apps.voya.HTTP.REST;
import co.draleria.apps.voya.Helpers.GPS;
import co.draleria.apps.voya.Helpers.TouchHelperCallback;
import co.draleria.apps.voya.Helpers.ViewHelper;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.View.EmptyQuerySearchView;
import co.draleria.apps.voya.View.NotificationLayoutBackground.NotificationListBackground;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;
import com.fsn.cauly.Logger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class ActivityCourseList extends WrappedActivity implements Filterable, CaulyAdViewListener {
    public static final String TAG = "ActivityCourseList";

    RecyclerView        rvCourseList;
    AdapterCourseList   adapterCourseList;

    //region ■■■ for Cauly ad ■■■■■■■■■■
    private CaulyAdView javaAdView;
    RelativeLayout caulyAdContainer;
    //endregion

    int nationID = 82;
    String nationTitle;
    TextView tvTitle;
    ItemTouchHelper itemTouchHelper;
    NotificationListBackground notificationBG;

    Spinner         spSelectArea;
    EmptyQuerySearchView searchView;
    RadioGroup      rgSelectList;
    RadioButton     btShowDownloadedCourseList;
    RadioButton     btShowEntireCourseList;

    /**
     * Holds the Course objects that setListData turns into items; onResume replaces it with the
     * cached list, and onGetCourseListListener refills it in place.
     */
    List<Course> listCourse = new ArrayList<>();
    // Copy-on-write, since the filter's worker thread reads them while setListData rebuilds them
    List<GCListItem> listEntireCourseItems = new CopyOnWriteArrayList<>();
    List<GCListItem> listDownloadedCourseItems = new CopyOnWriteArrayList<>();
    /**
     * Shared by reference with AdapterSelectArea, so clearing and refilling it here and then
     * calling notifyDataSetChanged updates the spinner.
     */
    List<String> listAreaStrings = new ArrayList<>();
    AdapterSelectArea adapterSelectArea;

    //region ■■■ callback listeners ■■■■■■■■■■
    GCLoader.OnLoadCompleteListener loadNavListener = result -> {
        // When an archive finishes loading, nationID 82 opens ActivityCourseNavigation and every
        // other nation opens ActivitySimpleNavigation.
        Intent intent = nationID == 82 ? new Intent(this, ActivityCourseNavigation.class) : new Intent(this, ActivitySimpleNavigation.class);
        Handler handler = new Handler();
        Runnable runnable = () -> {
            // Every dialog fragment still showing is dismissed before the navigation screen
            // starts. dismiss can throw IllegalStateException once state is saved; that is logged
            // and skipped, so startActivity still runs.
            List<Fragment> sfmList = getSupportFragmentManager().getFragments();
            for(Fragment fragment : sfmList){
                if (fragment instanceof AppCompatDialogFragment) {
                    try {
                        ((AppCompatDialogFragment) fragment).dismiss();
                    } catch (IllegalStateException e){
                        e.printStackTrace();
                    }
                }
            }
            startActivity(intent);
        };
        // The one-second delay runs the dismissal and navigation after the load callback returns.
        handler.postDelayed(runnable, 1000);
    };

    /**
     * A discarded load only needs the rows rebound, since bindData rereads each loader's
     * availability for the start button.
     */
    GCLoader.OnLoadDiscardListener loadDiscardListener = () -> adapterCourseList.notifyDataSetChanged();

    GCListItem.OnShowDialogDownloadArchiveListener onShowDialogDownloadArchiveListener = item -> new DialogDownloadArchive(item).show(this);

    GCListItem.OnShowDialogDeleteArchiveListener onShowDialogDeleteArchiveListener = (position, item) -> {
        // Deleting an archive first asks for confirmation, with the course title leading the body
        // text.
        DialogNotification notification = new DialogNotification();
        String notificationTitle = getString(R.string.delete_GCArchive_title);
        String notificationBody = item.getTitle() + getString(R.string.delete_GCArchive_body);
        String btAccept = getString(R.string.delete_GCArchive_btAccept);
        String btDecline = getString(R.string.delete_GCArchive_btDecline);
        notification.setContents(notificationTitle, notificationBody);
        notification.setButtonTitles(btAccept, btDecline);
        notification.setVisibility(true, true, true);
        notification.setOnButtonListener(new DialogNotification.OnApplyListener() {
            @Override
            public void onPositive() {
                // Accepting deletes the archive through its loader and removes the item from the
                // downloaded list and from the adapter at the given position. It then shows the
                // no-downloads message if nothing is left, or hides the background.
                item.getLoader().delete();
                listDownloadedCourseItems.remove(item);
                adapterCourseList.removeItem(position);
                DialogSimpleNotification.make(getString(R.string.simple_notification_delete_archive), 2000, Gravity.CENTER).show(ActivityCourseList.this);
                if (listDownloadedCourseItems.size() == 0) {
                    notificationBG.setNoDownloadedContents();
                } else {
                    notificationBG.setHide();
                }
            }
            @Override
            public void onNegative() {
                // Declining rebinds the row, and bindData's resetViewPosition scrolls a shifted
                // row back to offset zero.
                adapterCourseList.notifyItemChanged(position);
            }
        });
        notification.show(this);
    };

    GCListItem.OnRunExtraListener onRunExtraListener = (item) -> {
        // For nationID 82 the extra action opens the review page in a web dialog, but only for a
        // user with a valid ID; everyone else is asked to log in.
        if (item.getNationID() == 82) {
            if (LocalSettings.getInstance(this).validateUserID()) {
                String url = getString(R.string.URL_Review_Index, item.getAreaID(), item.getGcID(), item.getTitle());
                new DialogWeb(url).show(this);
            } else {
                DialogNotifyLogIn.showInUseRequest(this);
            }
        } else {
            // For other nations it fetches the course location and opens a geo URI at zoom 16: lat
            // 37.5 and lon 127.0 give "geo:37.5,127.0?z=16".
            REST.getCourseLocation(this, item.getGcID(), (CourseLocation location) -> {
                String reqURL = String.format("geo:%s,%s?z=16", location.lat, location.lon);
                Uri uri = Uri.parse(reqURL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            });
        }
    };

    OnGetCourseListListener onGetCourseListListener = (list) -> {
        // A fresh list with the same contents as the current one is treated as unchanged and
        // skipped; the current one may be the cached domestic list.
        if (new Gson().toJson(listCourse).equals(new Gson().toJson(list))) return;
        // The contents differ, so every item, the area list and the radio selection are rebuilt
        // from the new courses.
        listCourse.clear();
        listCourse.addAll(list);
        setListData();
    };

    RadioGroup.OnCheckedChangeListener onSelectListCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // clearCheck fires this with -1, and then the filter is not rerun; a real selection
            // resubmits the current query. A cleared group also turns deletion off.
            if (checkedId != -1) {
                searchView.forceQuery(searchView.getQuery().toString());
            }
            setEnableDataDeletion(checkedId == R.id.btShowDownloadedCourseList);
        }
    };

    AdapterView.OnItemSelectedListener onSelectAreaListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Resubmitting the current query makes courseFilter apply the new area together with
            // the existing text.
            searchView.forceQuery(searchView.getQuery().toString());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Falls back to position 0, the nationwide entry once setListData has run, which the
            // filter treats as no area limit.
            spSelectArea.setSelection(0);
        }
    };

    SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submit filters and clears focus to drop the keyboard; text changes filter on every
            // keystroke. Returning true marks both as handled.
            getFilter().filter(query);
            searchView.clearFocus();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            getFilter().filter(newText);
            return true;
        }
    };

    /**
     * Filters on a worker thread. It reads spinner state from that thread; the item lists are
     * copy-on-write, so it reads a snapshot of each.
     */
    private final Filter courseFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Predicate<GCListItem> predicate = item -> {
                // Position 0 (the nationwide or loading entry) or an empty area string keeps every
                // item. Otherwise an item passes when its area string contains the selected one,
                // e.g. "Seoul Gangnam" passes for "Seoul".
                String areaString = spSelectArea.getSelectedItem().toString();
                int positionItemSelceted = spSelectArea.getSelectedItemPosition();
                if (areaString.isEmpty() || positionItemSelceted == 0) {
                    return true;
                } else {
                    return item.getAreaString().contains(areaString);
                }
            };
            // Reads the downloaded list only while that radio button is checked; with the entire
            // button checked or none, it reads the entire list.
            List<GCListItem> filteredList = (getCheckSelectListRadioGroup() ? listDownloadedCourseItems : listEntireCourseItems)
                    .stream().filter(predicate).collect(Collectors.toList());

            // Matching ignores case and surrounding spaces: "  Park " becomes "park" and matches
            // any title or area containing it. An empty query keeps every item that passed the
            // area check.
            String query = constraint.toString().toLowerCase().trim();
            List<GCListItem> listCourseItemsFiltered = new ArrayList<>();
            if (query.isEmpty()) {
                listCourseItemsFiltered.addAll(filteredList);
            } else {
                for (GCListItem item : filteredList) {
                    if (item.getTitle().toLowerCase().contains(query) || item.getAreaString().toLowerCase().contains(query)) {
                        listCourseItemsFiltered.add(item);
                    }
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = listCourseItemsFiltered;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Copies the result into a fresh list, keeping only GCListItem entries. The adapter
            // keeps this list by reference, so it must notify afterwards.
            List<GCListItem> filteredList = new ArrayList<>();
            if (results.values instanceof List<?>) {
                for (Object obj : (List<?>) results.values) {
                    if (obj instanceof GCListItem) {
                        filteredList.add((GCListItem) obj);
                    }
                }
            }
            adapterCourseList.setListItems(filteredList);
            adapterCourseList.notifyDataSetChanged();
            if (filteredList.isEmpty()) {
                // An empty entire list means the data has not arrived, so the loading state shows.
                // Otherwise an empty query shows the no-downloads message and a non-empty one
                // shows no search results.
                if (listEntireCourseItems.isEmpty()) {
                    notificationBG.setLoading();
                } else {
                    if (constraint.toString().isEmpty()) {
                        notificationBG.setNoDownloadedContents();
                    } else {
                        notificationBG.setNoSearchResult();
                    }
                }
            } else {
                notificationBG.setHide();
            }
        }
    };
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        // Keeps the screen on while this list is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce_button);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setOnClickListener(view -> {
            view.startAnimation(myAnim);
            finish();
        });

        Bundle params = getIntent().getExtras();
        // With extras, nationID 82 shows the domestic title and other nations show the overseas
        // prefix plus NationTitle. Without extras the default 82 stays and the layout's title is
        // kept; REST.nationID follows either way.
        if (params != null) {
            nationID = params.getInt("NationID");
            nationTitle = getString(R.string.course_list_title_overseas) + " " + params.getString("NationTitle");
            String title = nationID == 82 ? getString(R.string.course_list_title_domestic) : nationTitle;
            tvTitle.setText(title);
            REST.nationID = nationID;
        } else {
            REST.nationID = 82;
        }

        rvCourseList = findViewById(R.id.rvCourseList);
        rvCourseList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapterCourseList = new AdapterCourseList();
        rvCourseList.setAdapter(adapterCourseList);
        notificationBG = findViewById(R.id.notificationBG);
        // The helper is created but not attached; setEnableDataDeletion attaches it only while the
        // downloaded list is shown.
        itemTouchHelper = new ItemTouchHelper(new TouchHelperCallback(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        rvCourseList.addItemDecoration(itemDecoration);

        spSelectArea = findViewById(R.id.spSelectArea);
        // The area spinner is shown only for nationID 82, so other nations always filter with
        // position 0.
        spSelectArea.setVisibility(nationID == 82 ? View.VISIBLE : View.GONE);
        adapterSelectArea = new AdapterSelectArea(this, listAreaStrings);
        spSelectArea.setAdapter(adapterSelectArea);
        spSelectArea.setOnItemSelectedListener(onSelectAreaListener);

        searchView = findViewById(R.id.svCourseList);
        searchView.setQueryHint(getString(R.string.course_list_search_view_query_hint));
        searchView.setOnQueryTextListener(onQueryTextListener);

        rgSelectList = findViewById(R.id.rgSelectList);
        rgSelectList.setOnCheckedChangeListener(onSelectListCheckedChangeListener);
        btShowDownloadedCourseList = findViewById(R.id.btShowDownloadedCourseList);
        btShowEntireCourseList = findViewById(R.id.btShowEntireCourseList);

        initCauly();
    }

    //region ■■■ lifecycle callbacks ■■■■■■■■■■
    @Override
    protected void onResume() {
        super.onResume();

        // Each resume resets the screen: no radio button is checked and the spinner holds only a
        // loading entry. Search, radio group and spinner stay disabled until setListData enables
        // them.
        rgSelectList.clearCheck();
        listAreaStrings.clear();
        listAreaStrings.add(getString(R.string.course_list_area_loading));
        adapterSelectArea.notifyDataSetChanged();
        spSelectArea.setSelection(0);
        ViewHelper.setEnableViewRecursively(searchView, false);
        ViewHelper.setEnableViewRecursively(rgSelectList, false);
        ViewHelper.setEnableViewRecursively(spSelectArea, false);

        adapterCourseList.clearListItems();
        // The cached list is shown at once only for nationID 82; other nations wait for the server
        // response.
        listCourse = LocalSettings.getInstance(this).getCachedCourseList();
        if (listCourse.size() > 0 && nationID == 82) {
            setListData();
        }
        // If the response has the same contents as the cached list, onGetCourseListListener
        // ignores it.
        REST.getCourseList(this, nationID, onGetCourseListListener);

        // Location updates run only between onResume and onPause; a nearby course opens
        // DialogDetectNearby.
        GPS.getInstance(this).startLocationUpdates();
        GPS.getInstance(this).setOnDetectNearGcListener(course -> DialogDetectNearby.showNearGc(this, course));
    }

    /**
     * Rebuilds every item from listCourse, so earlier GCListItem objects and their callbacks are
     * dropped. Each item gets the dialog, delete, extra and loader listeners and goes to the
     * downloaded list only when its loader reports availability.
     */
    void setListData() {
        listEntireCourseItems.clear();
        listDownloadedCourseItems.clear();
        listAreaStrings.clear();

        Set<String> setAreaStrings = new HashSet<>();
        for(Course course: listCourse) {
            GCListItem item = new GCListItem(this, course);
            item.setOnShowDialogDownloadArchiveListener(onShowDialogDownloadArchiveListener);
            item.setOnShowDialogDeleteArchiveListener(onShowDialogDeleteArchiveListener);
            item.setOnRunExtraListener(onRunExtraListener);
            item.getLoader().setOnLoadCompleteListener(loadNavListener);
            item.getLoader().setOnLoadDiscardListener(loadDiscardListener);
            listEntireCourseItems.add(item);
            setAreaStrings.add(item.getAreaString());
            if (item.getLoader().getAvailability()) listDownloadedCourseItems.add(item);
        }

        // Areas are deduplicated through the set, sorted, and led by the nationwide entry: areas
        // B, A, B give [nationwide, A, B].
        listAreaStrings.addAll(setAreaStrings);
        Collections.sort(listAreaStrings);
        listAreaStrings.add(0, getString(R.string.course_list_area_nation_wide));
        adapterSelectArea.notifyDataSetChanged();
        spSelectArea.setSelection(0);

        // Opens on the downloaded list when any archive exists, otherwise on the entire list. The
        // radio change then runs the filter that fills the adapter.
        setCheckSelectListRadioGroup(listDownloadedCourseItems.size() > 0);
        ViewHelper.setEnableViewRecursively(searchView, true);
        ViewHelper.setEnableViewRecursively(rgSelectList, true);
        ViewHelper.setEnableViewRecursively(spSelectArea, true);
        notificationBG.setHide();
    }

    void setEnableDataDeletion(boolean enable) {
        // Attaching null detaches the helper, so rows cannot be dragged or swiped for deletion in
        // the entire list.
        itemTouchHelper.attachToRecyclerView(enable ? rvCourseList : null);
    }

    void setCheckSelectListRadioGroup(boolean downloadedList) {
        // Cleared first, so that the toggle below always checks and the filter reruns.
        rgSelectList.clearCheck();
        if (downloadedList) {
            btShowDownloadedCourseList.toggle();
        } else {
            btShowEntireCourseList.toggle();
        }
    }

    boolean getCheckSelectListRadioGroup() {
        // True only when the downloaded button is checked; with nothing checked it is false.
        return rgSelectList.getCheckedRadioButtonId() == R.id.btShowDownloadedCourseList;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Collapses an expanded search before state is saved.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press collapses an expanded search; only a back press with search
        // collapsed leaves the screen.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops updates and drops the nearby listener, so no nearby dialog appears while paused.
        GPS.getInstance(this).stopLocationUpdates();
        GPS.getInstance(this).setOnDetectNearGcListener(null);
    }
    //endregion

    //region ■■■ Cauly ad event handlers ■■■■■■■■■■
    void initCauly() {
        // Builds a 320 by 50 banner with adaptive height from the app code resource, sends its
        // events to this activity, and pins it to the bottom of caulyAdContainer.
        Logger.setLogLevel(Logger.LogLevel.Debug);

        CaulyAdInfo javaAdInfo = new CaulyAdInfoBuilder(getString(R.string.cauly_appcode)).bannerHeight("Adaptive").setBannerSize(320, 50).build();
        javaAdView = new CaulyAdView(this);
        javaAdView.setAdInfo(javaAdInfo);
        javaAdView.setAdViewListener(this);

        caulyAdContainer = findViewById(R.id.caulyAdContainer);
        RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        caulyAdContainer.addView(javaAdView, adViewParams);
    }

    @Override
    public void onReceiveAd(CaulyAdView adView, boolean isChargeableAd) {
        // The ad callbacks only log; a failure leaves the list working without a banner.
        Log.d("CaulyExample", "banner AD received.");
    }
    @Override
    public void onFailedToReceiveAd(CaulyAdView adView, int errCode, String errMsg) {
        Log.d("CaulyExample", "failed to receive banner AD." + errCode + " " + errMsg);
    }
    @Override
    public void onShowLandingScreen(CaulyAdView adView) {
        Log.d("CaulyExample", "banner AD landing screen opened.");
    }
    @Override
    public void onCloseLandingScreen(CaulyAdView adView) {
        Log.d("CaulyExample", "banner AD landing screen closed.");
    }

    public void onReloadJavaAdView(View view) {
        // Asks the ad view to load a new banner.
        javaAdView.reload();
    }
    //endregion

    @Override
    public Filter getFilter() {
        // Returns the single shared filter. Filter runs each request on a worker thread and
        // publishes on the calling thread, and a newer request replaces one still pending.
        return courseFilter;
    }
}
