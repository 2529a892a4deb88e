/*
 * Lists the user's score cards, loaded one page at a time, with a title search and per-row
 * deletion. onResume resets everything and fetches page 1; reaching the bottom of the list fetches
 * the next page until an empty page marks the end. Every loaded page is merged into listScore,
 * sorted in reverse natural order, and then pushed through the filter by re-running the current
 * query, so the adapter only ever receives a filtered copy. A row's detail button opens a detail
 * dialog; its delete button asks for confirmation, calls the server and on success removes the
 * card from both the adapter and listScore.
 */
package co.draleria.apps.voya.Activity.Score;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.draleria.apps.voya.Activity.Score.Dialog.DialogScoreDetail;
import co.draleria.apps.voya.Activity.WrappedActivity;
import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Dialog.DialogNotification;
import co.draleria.apps.voya.Dialog.DialogSimpleNotification;
import co.draleria.apps.voya.HTTP.Listeners.OnGetScoreListListener;
import co.draleria.apps.voya.HTTP.Listeners.OnResponseBodyListener;
import co.draleria.apps.voya.HTTP.Objects.ScoreCard;
import co.draleria.apps.voya.HTTP.REST;
import co.draleria.apps.voya.Helpers.TouchHelperCallback;
import co.draleria.apps.voya.Helpers.ViewHelper;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.View.EmptyQuerySearchView;
import co.draleria.apps.voya.View.NotificationLayoutBackground.NotificationListBackground;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import okhttp3.Headers;
import okhttp3.ResponseBody;

public class ActivityScoreList extends WrappedActivity
        implements Filterable {
    public static final String TAG = "ActivityScoreList";

    TextView tvTitle;
    RecyclerView rvScoreList;
    EmptyQuerySearchView searchView;

    ItemTouchHelper itemTouchHelper;
    AdapterScoreList adapterScoreList;
    NotificationListBackground notificationBG;

    /**
     * Replaced in onCreate by the ID stored in LocalSettings; every page request uses it.
     */
    String userID = "NONE";

    /**
     * Copy-on-write, since the filter's worker thread streams it while pages, resumes and removals
     * change it on the main thread.
     */
    List<ScoreCard> listScore = new CopyOnWriteArrayList<>();

    /**
     * Next page to request, starting at 1; getScoreList advances it as each request goes out, and
     * the listener sets it to -1 when an empty page arrives.
     */
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_list);

        userID = LocalSettings.getInstance(this).getUserID();

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setOnClickListener(view -> this.finish());

        rvScoreList = findViewById(R.id.rvScoreList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvScoreList.setLayoutManager(layoutManager);

        adapterScoreList = new AdapterScoreList();
        adapterScoreList.setOnClickListener(scoreListListener);
        rvScoreList.setAdapter(adapterScoreList);
        // Calls getScoreList whenever the list cannot scroll further down, which is how later
        // pages are loaded.
        rvScoreList.addOnScrollListener(onScrollListener);

        notificationBG = findViewById(R.id.notificationBG);

        itemTouchHelper = new ItemTouchHelper(new TouchHelperCallback(this));
        itemTouchHelper.attachToRecyclerView(rvScoreList);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        rvScoreList.addItemDecoration(itemDecoration);

        searchView = findViewById(R.id.svScoreList);
        searchView.setQueryHint(getString(R.string.score_list_search_view_query_hint));
        searchView.setOnQueryTextListener(onQueryTextListener);

        View btRemoveAll = findViewById(R.id.btRemoveAll);

        btRemoveAll.setOnClickListener(view -> {
            // One removal request per loaded card, with no listener, so neither the adapter nor
            // listScore changes here; the rows are rebuilt on the next resume.
            for(ScoreCard scoreCard : listScore) {
                REST.removeScore(this, scoreCard.userID, scoreCard.scoreID, null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        notificationBG.setLoading();
        // Search stays disabled until the first non-empty page arrives, since there is nothing to
        // filter before then.
        ViewHelper.setEnableViewRecursively(searchView, false);
        listScore.clear();
        adapterScoreList.clearListItems();
        // Paging restarts from the top, which also clears a -1 left by an earlier end of list.
        page = 1;
        getScoreList();
    }

    // A negative page means the last page has already been loaded.
    private void getScoreList() {
        if (page < 0) return;

        String userID = this.userID;

        // The counter moves on before the request is sent, so repeated bottom-of-list events ask
        // for later pages rather than the same one: resume sends page 1 and leaves 2, the next
        // bottom event sends 2 and leaves 3.
        int page = this.page;
        this.page += 1;

        REST.getScoreList(this, userID, page, onGetScoreListListener);
    }

    private final RecyclerView.OnScrollListener onScrollListener
            = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // canScrollVertically(1) is false once the list is at its bottom edge.
                    if (!recyclerView.canScrollVertically(1)) {
                        getScoreList();
                    }
                }
            };

    private final OnGetScoreListListener onGetScoreListListener
            = scoreCardList -> {
                // An empty page ends paging. The no-scores background appears only when nothing
                // was loaded at all, so an empty page after earlier ones leaves the list as it is.
                if (scoreCardList.isEmpty()) {
                    if (listScore.isEmpty()) {
                        notificationBG.setNoScores();
                    }
                    this.page = -1;
                    return;
                }

                listScore.addAll(scoreCardList);
                // Re-sorted after every page so the combined list stays in reverse of ScoreCard's
                // natural order, whichever page each card came from.
                listScore.sort(Comparator.reverseOrder());
                ViewHelper.setEnableViewRecursively(searchView, true);
                notificationBG.setHide();

                // Re-running the current query is what puts the new cards into the adapter; with
                // an empty query every card passes.
                searchView.forceQuery(searchView.getQuery().toString());
            };

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Collapses an open search view before the state is saved.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search view and leaves the screen only when search is already
        // closed.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
        }
        else {
            super.onBackPressed();
        }
    }

    private final SearchView.OnQueryTextListener onQueryTextListener
            = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String newText) {
                    // Clearing focus after a submit hides the keyboard while keeping the filtered
                    // rows.
                    getFilter().filter(newText);
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filters on every keystroke, so the rows follow the query as it is typed.
                    getFilter().filter(newText);
                    return true;
                }
            };

    @Override
    public Filter getFilter() {
        return courseFilter;
    }

    /**
     * performFiltering runs on the Filter's worker thread and only reads listScore; publishResults
     * runs on the main thread and replaces the adapter's list.
     */
    private final Filter courseFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercased and trimmed, so " Lake " matches any title containing "lake" in any case,
            // and an empty or all-space query keeps every card.
            String strConstraint = constraint.toString().toLowerCase().trim();

            Predicate<ScoreCard> predicate
                    = scoreCard -> strConstraint.isEmpty() || scoreCard.gcTitle.toLowerCase().contains(strConstraint);

            Stream<ScoreCard> stream = listScore.stream().filter(predicate);
            // A new list is built on each run, so the adapter never holds listScore itself and a
            // removal has to update both.
            List<ScoreCard> listFiltered = stream.collect(Collectors.toList());

            FilterResults filterResults = new FilterResults();
            filterResults.values = listFiltered;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Items are copied one by one with type checks, so anything that is not a ScoreCard is
            // dropped.
            List<ScoreCard> tempList = new ArrayList<>();

            if (results.values instanceof List) {
                List<?> list = (List<?>) results.values;
                for(Object item : list) {
                    if (item instanceof ScoreCard) {
                        tempList.add((ScoreCard) item);
                    }
                }
            }

            adapterScoreList.setListItems(tempList);
            adapterScoreList.notifyDataSetChanged();

            // An empty result with nothing loaded shows loading, as right after a resume clears
            // the list, while an empty result with cards loaded means the query matched none of
            // them.
            if (tempList.isEmpty()) {
                if (listScore.isEmpty()) {
                    notificationBG.setLoading();
                }
                else {
                    notificationBG.setNoSearchResult();
                }
            }
            else {
                notificationBG.setHide();
            }
        }
    };

    private final AdapterScoreList.OnClickListener scoreListListener
            = new AdapterScoreList.OnClickListener() {
                @Override
                public void onShowScoreDetail(ScoreCard scoreCard) {
                    DialogScoreDetail dialogScoreDetail = new DialogScoreDetail();
                    dialogScoreDetail.scoreCard = scoreCard;
                    dialogScoreDetail.show(ActivityScoreList.this);
                }

                @Override
                public void onRemoveScore(ScoreCard scoreCard, int position, AdapterScoreList adapter) {
                    // Confirmation dialog whose body includes the card's start time; removal only
                    // happens from its positive button.
                    DialogNotification dialogNotification = new DialogNotification();

                    String title = getString(R.string.delete_ScoreCard_title);
                    String body = getString(R.string.delete_ScoreCard_body, scoreCard.startTime);
                    String btAccept = getString(R.string.delete_ScoreCard_btAccept);
                    String btDecline = getString(R.string.delete_ScoreCard_btDecline);

                    dialogNotification.setContents(title, body);
                    dialogNotification.setButtonTitles(btAccept, btDecline);
                    dialogNotification.setVisibility(true, true, true);

                    dialogNotification.setOnButtonListener(
                            new DialogNotification.OnApplyListener() {
                                @Override
                                public void onPositive() {
                                    REST.removeScore(ActivityScoreList.this,
                                            scoreCard.userID, scoreCard.scoreID, new OnResponseBodyListener() {
                                                @Override
                                                public void onProgress(int progress, boolean complete) {

                                                }

                                                @Override
                                                public void onComplete(ResponseBody body, Headers headers) {
                                                    // position is the one captured when the row was
                                                    // bound; removeItem then renumbers the rows after
                                                    // it.
                                                    adapter.removeItem(position);
                                                    // Also removed from listScore so the next filter run
                                                    // does not bring the card back.
                                                    listScore.remove(scoreCard);

                                                    String msg = getString(R.string.simple_notification_delete_score);
                                                    DialogSimpleNotification.make(msg, 2000, Gravity.BOTTOM)
                                                            .show(ActivityScoreList.this);
                                                
                                                    // Set views.
                                                    if (adapter.getItemCount() == 0) {
                                                        notificationBG.setNoScores();
                                                    } else {
                                                        notificationBG.setHide();
                                                    }
                                                }

                                                @Override
                                                public void onFailure() {

                                                }
                                            });
                                }

                                @Override
                                public void onNegative() {
                                    // Declining rebinds the row, and bindData resets any swipe
                                    // offset left on it.
                                    adapter.notifyItemChanged(position);
                                }
                            });
                    dialogNotification.show(ActivityScoreList.this);
                }
            };
}
