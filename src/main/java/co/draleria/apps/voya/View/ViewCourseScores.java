/*
 * Shows one half of a score card, the front or back course, as a title, a horizontal row of hole
 * scores, and par, score, putt and shot totals. The constructors inflate the layout and cache its
 * views. bind stores the card and half index, wires the course-title click and a fresh
 * AdapterScoreDetail, then calls updateScores to fill everything from the card. bind must run
 * before updateScores, which reads the card and adapter that bind sets; updateScores can be called
 * again after the card changes.
 */
package co.draleria.apps.voya.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.draleria.apps.voya.Activity.Score.Dialog.AdapterScoreDetail;
import co.draleria.apps.voya.HTTP.Objects.ScoreCard;
import co.draleria.apps.voya.R;

public class ViewCourseScores extends FrameLayout {

  private TextView     tvFrontBackTitle;
  private TextView     tvCourseTitle;
  private TextView     tvParTotal;
  private TextView     tvScoreTotal;
  private TextView     tvPuttTotal;
  private TextView     tvShotTotal;

  // Hole Scores
  private ConstraintLayout      layoutHoleScores;
  private RecyclerView          rvHoleScores;
  private AdapterScoreDetail    adapterScoreDetail;

  private ScoreCard scoreCard;
  private int frontBackIndex = 0;

  public ViewCourseScores(Context context) {
    super(context);
    inflateView(context);
  }

  public ViewCourseScores(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflateView(context);
  }

  public ViewCourseScores(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflateView(context);
  }

  public ViewCourseScores(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    inflateView(context);
  }

  private void inflateView(Context context) {

    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.view_course_scores, this, true);

    tvFrontBackTitle = findViewById(R.id.tvFrontBackTitle);
    tvCourseTitle = findViewById(R.id.tvCourseTitle);
    tvParTotal = findViewById(R.id.tvParTotal);
    tvScoreTotal = findViewById(R.id.tvScoreTotal);
    tvPuttTotal = findViewById(R.id.tvPuttTotal);
    tvShotTotal = findViewById(R.id.tvShotTotal);

    // Hole Scores
    layoutHoleScores = findViewById(R.id.layoutHoleScores);
    rvHoleScores = findViewById(R.id.rvHoleScores);
    rvHoleScores.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
  }


  /**
   * Index 0 picks the front title and any other value picks the back. Example: index 1 shows the
   * back title, and a tap on the title reports 1 to onSelectCourse. With a null listener the tap
   * does nothing.
   */
  public void bind(ScoreCard scoreCard, int frontBackIndex, ShowDialogListener listener, AdapterScoreDetail.ShowEditScoreListener editScoreListener) {

    this.frontBackIndex = frontBackIndex;
    this.scoreCard = scoreCard;

    int frontBackTitleID = (frontBackIndex == 0 ? R.string.score_detail_section_front : R.string.score_detail_section_back);
    tvFrontBackTitle.setText(frontBackTitleID);

    tvCourseTitle.setOnClickListener(v -> {
      if (listener != null) listener.onSelectCourse(frontBackIndex);
    });

    // A new adapter is made on each bind, so hole rows use the edit listener passed in here.
    adapterScoreDetail = new AdapterScoreDetail(editScoreListener);
    rvHoleScores.setAdapter(adapterScoreDetail);

    updateScores();
  }


  public void updateScores() {

    ScoreCard.ScoreCourse course = scoreCard.getCourseScore(frontBackIndex);
    if (course.courseTitle.isEmpty()) {
      tvCourseTitle.setText(R.string.score_course_select_ignore);
    } else {
      tvCourseTitle.setText(course.courseTitle);
    }


    // With no hole scores the whole section is hidden and the totals keep their previous text;
    // otherwise the list and totals are refreshed and the adapter is notified.
    if (course.holeScores.size() > 0) {
      layoutHoleScores.setVisibility(VISIBLE);
      adapterScoreDetail.setListItems(null, course.holeScores);
      tvParTotal.setText(String.valueOf(course.getTotalPar()));
      tvScoreTotal.setText(String.valueOf(course.getTotalScore()));
      tvPuttTotal.setText(String.valueOf(course.getTotalPutt()));
      tvShotTotal.setText(String.valueOf(course.getTotalShot()));

      adapterScoreDetail.notifyDataSetChanged();
    } else {
      layoutHoleScores.setVisibility(GONE);
    }

  }


  /**
   * Lets the host react to a tap on the course title, passing which half was tapped.
   */
  public interface ShowDialogListener {
    void onSelectCourse(int frontBackIndex);
  }

}
