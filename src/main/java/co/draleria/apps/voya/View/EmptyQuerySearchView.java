/*
 * Extends the AppCompat SearchView so the keyboard action key always submits the current text,
 * even when it is empty, and so callers can push a query straight to the listener.
 * setOnQueryTextListener keeps the listener and takes over the editor action on the query field,
 * and forceQuery reuses that kept listener.
 */
package co.draleria.apps.voya.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.fsn.cauly.R;

/**
 * A custom SearchView that also submits empty queries and can submit a query programmatically.
 */
public class EmptyQuerySearchView extends SearchView {

  SearchAutoComplete mSearchSrcTextView;
  OnQueryTextListener listener;

  public EmptyQuerySearchView(Context context) {
    super(context);
    setHintSize();
  }

  public EmptyQuerySearchView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setHintSize();
  }

  public EmptyQuerySearchView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setHintSize();
  }

  private void setHintSize() {
    // Walks the inflated SearchView tree by child position to reach the text field and set its
    // size to 14 sp; a change in that nesting breaks the casts.
    LinearLayout searchBar = (LinearLayout) this.getChildAt(0);
    LinearLayout searchEditFrame = (LinearLayout) searchBar.getChildAt(2);
    LinearLayout searchPlate = (LinearLayout) searchEditFrame.getChildAt(1);
    AutoCompleteTextView autoComplete = (AutoCompleteTextView) searchPlate.getChildAt(0);
    autoComplete.setTextSize(14);
  }

  @Override
  public void setOnQueryTextListener(OnQueryTextListener listener) {
    super.setOnQueryTextListener(listener);
    this.listener = listener;
    mSearchSrcTextView = findViewById(R.id.search_src_text);
    // Replacing the editor action listener means every action key press calls onQueryTextSubmit
    // with the current query, empty text included.
    mSearchSrcTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (listener != null) {
          listener.onQueryTextSubmit(getQuery().toString());
        }
        return true;
      }
    });
  }

  public void forceQuery(String query) {
    if (listener != null) {
      listener.onQueryTextSubmit(query);
    }
  }

}
