/*
 * Compound view that inflates a layout holding an icon, a title and a body into itself and
 * switches them between fixed empty-list states. Each state method sets the visibility of all
 * three children, so the methods can be called in any order without leftovers from an earlier
 * state. Text in a hidden child is left as it was.
 */
package co.draleria.apps.voya.View.NotificationLayoutBackground;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import co.draleria.apps.voya.R;

public class NotificationListBackground extends LinearLayout {
    ImageView ivIcon;
    TextView tvTitle;
    TextView tvBody;

    public NotificationListBackground(Context context) {
        this(context, null, 0, 0);
    }

    public NotificationListBackground(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public NotificationListBackground(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NotificationListBackground(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout, so the findViewById calls below must run after it to find them.
        inflate(context, R.layout.view_list_background_notification, this);

        ivIcon = findViewById(R.id.ivIcon);
        tvTitle = findViewById(R.id.tvTitle);
        tvBody = findViewById(R.id.tvBody);
    }

    /**
     * Hides only the three children; the visibility of this view itself is not changed.
     */
    public void setHide() {
        ivIcon.setVisibility(GONE);
        tvTitle.setVisibility(GONE);
        tvBody.setVisibility(GONE);
    }

    /**
     * The loading state shows the icon and body but no title, and reuses the icon drawable of the
     * empty-downloads and no-scores states.
     */
    public void setLoading() {
        ivIcon.setImageResource(R.drawable.img_course_holepin_color);
        ivIcon.setVisibility(VISIBLE);
        tvTitle.setVisibility(GONE);
        tvBody.setVisibility(VISIBLE);
        tvBody.setText(getContext().getString(R.string.course_list_bg_loading_body));
    }

    /**
     * The search state is the only one that shows a title without a body.
     */
    public void setNoSearchResult() {
        ivIcon.setImageResource(R.drawable.img_search_noresult_color);
        ivIcon.setVisibility(VISIBLE);
        tvTitle.setVisibility(VISIBLE);
        tvBody.setVisibility(GONE);
        tvTitle.setText(getContext().getString(R.string.course_list_bg_no_search_result_title));
    }

    public void setNoDownloadedContents() {
        ivIcon.setImageResource(R.drawable.img_course_holepin_color);
        ivIcon.setVisibility(VISIBLE);
        tvTitle.setVisibility(VISIBLE);
        tvBody.setVisibility(VISIBLE);
        tvTitle.setText(getContext().getString(R.string.course_list_bg_no_downloaded_contents_title));
        tvBody.setText(getContext().getString(R.string.course_list_bg_no_downloaded_contents_body));
    }

    public void setNoScores() {
        ivIcon.setImageResource(R.drawable.img_course_holepin_color);
        ivIcon.setVisibility(VISIBLE);
        tvTitle.setVisibility(VISIBLE);
        tvBody.setVisibility(VISIBLE);
        tvTitle.setText(getContext().getString(R.string.score_list_bg_no_scores_title));
        tvBody.setText(getContext().getString(R.string.score_list_bg_no_scores_body));
    }
}
