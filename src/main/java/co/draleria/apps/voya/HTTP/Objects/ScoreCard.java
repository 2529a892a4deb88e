/*
 * Holds one round's scores and converts it to and from JSON with Gson. The Context constructor
 * records the user, course id, title and current time, then creates two empty ScoreCourse entries
 * for each CourseType. selectedCourseTitles holds the map keys that getCourseScore and the
 * selected totals read, and those totals count 0 for keys that have no entry. compareTo orders
 * cards by their parsed start time, earliest first.
 */
package co.draleria.apps.voya.HTTP.Objects;

import android.content.Context;

import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Helpers.DateTime;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class ScoreCard implements Comparable<ScoreCard> {
    /**
     * Gson keeps these initializer values when a key is missing, because the class has a no-arg
     * constructor.
     */
    @SerializedName("user_id")
    public String userID = "empty";
    @SerializedName("score_id")
    public String scoreID = "empty";
    @SerializedName("gc_id")
    public int gcID;
    @SerializedName("gc_title")
    public String gcTitle = "empty";
    @SerializedName("start_time")
    public String startTime = "0";

    @SerializedName("selected_course_titles")
    public String[] selectedCourseTitles = new String[2];

    /**
     * In the Context constructor, a CourseType titled Front yields the keys 0Front and 1Front,
     * each holding its own ScoreCourse.
     */
    @SerializedName("courseScores")
    public HashMap<String, ScoreCourse> courseScores = new HashMap<>();

    public ScoreCard() {
    }

    /**
     * course.courses must be non-null because the loop reads it directly. Two CourseTypes with the
     * same title share keys, so the later one replaces the earlier one's entries.
     */
    public ScoreCard(Context context, Course course) {
        userID = LocalSettings.getInstance(context).getUserID();
        gcID = course.gcID;
        gcTitle = course.title;
        startTime = DateTime.getCurrentDateTime();

        for (CourseType courseType : course.courses) {
            courseScores.put("0" + courseType.title, new ScoreCourse(courseType));
            courseScores.put("1" + courseType.title, new ScoreCourse(courseType));
        }
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static ScoreCard fromJson(String json) {
        return new Gson().fromJson(json, ScoreCard.class);
    }

    public Date getStartTime() {
        return DateTime.getStringToDate(startTime);
    }

    public void setStartTime(Date date) {
        startTime = DateTime.getDateToString(date);
    }

    /**
     * Returns each distinct courseTitle found among the map values. The 0 and 1 entries of one
     * type therefore collapse to a single title without a prefix, and the order follows HashMap
     * iteration.
     */
    public List<String> getCourseTitles() {
        return courseScores.values().stream()
                .map(course -> course.courseTitle)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * idx must be 0 or 1 with the default array. An unknown or null key returns a new empty
     * ScoreCourse, which is not put into courseScores.
     */
    public ScoreCourse getCourseScore(int idx) {
        String courseTitle = selectedCourseTitles[idx];
        ScoreCourse courseScore = courseScores.get(courseTitle);

        return courseScore == null ? new ScoreCourse() : courseScore;
    }

    /**
     * Sums getTotalScore over the selected keys and counts 0 for an unknown or null key; keys with
     * totals 40 and 38 give 78.
     */
    public int getSelectedTotalScore() {
        return Arrays.stream(selectedCourseTitles)
                .flatMapToInt(courseTitle -> IntStream.of(
                        Optional.ofNullable(courseScores.get(courseTitle))
                                .map(x -> x.getTotalScore()).orElse(0)
                ))
                .sum();
    }

    /**
     * Gives the score relative to par for scored holes: a total of 78 against a counted par of 72
     * gives 6.
     */
    public int getSelectedNormalizeScore() {
        return getSelectedTotalScore() - getSelectedTotalPar();
    }

    /**
     * Each ScoreCourse counts par only for holes with a score above 0, so unplayed holes do not
     * raise the par total.
     */
    public int getSelectedTotalPar() {
        return Arrays.stream(selectedCourseTitles)
                .flatMapToInt(courseTitle -> IntStream.of(
                        Optional.ofNullable(courseScores.get(courseTitle))
                                .map(x -> x.getTotalPar()).orElse(0)
                ))
                .sum();
    }

    /**
     * Orders cards ascending by start time: this card returns 1 when the other started earlier, so
     * a sort puts the earliest card first.
     */
    @Override
    public int compareTo(ScoreCard other) {
        Date otherTime = other.getStartTime();

        if (otherTime.before(getStartTime())) {
            return 1;
        } else if (otherTime.after(getStartTime())) {
            return -1;
        } else {
            return 0;
        }
    }

    public static class ScoreHole {
        @SerializedName("hole_no")
        public int holeIndex;
        @SerializedName("par")
        public int par;
        @SerializedName("shot")
        public int shot;
        @SerializedName("putt")
        public int putt;

        public ScoreHole() {
        }

        public ScoreHole(int holeIndex, int par) {
            this.holeIndex = holeIndex;
            this.par = par;
            this.shot = 0;
            this.putt = 0;
        }

        /**
         * Adds putts to shots; shot 4 and putt 2 give 6.
         */
        public int getScore() {
            return shot + putt;
        }
    }

    public static class ScoreCourse {
        @SerializedName("course_type_title")
        public String courseTitle = "";
        @SerializedName("hole_scores")
        public List<ScoreHole> holeScores = new ArrayList<>();

        public ScoreCourse() {
        }

        /**
         * Creates holeCount entries whose par comes from courseType.getPar(i), so a holeCount
         * above 9 makes getPar throw.
         */
        public ScoreCourse(CourseType courseType) {
            this.courseTitle = courseType.title;

            for (int i = 0; i < courseType.holeCount; i++) {
                ScoreHole scoreHole = new ScoreHole(i, courseType.getPar(i));
                holeScores.add(scoreHole);
            }
        }

        /**
         * A hole counts toward par only once its score is above 0. Pars 4, 3 and 5 with scores 5,
         * 0 and 6 give 9.
         */
        public int getTotalPar() {
            int par = 0;

            for (ScoreHole scoreHole : holeScores) {
                if (scoreHole.getScore() > 0) {
                    par += scoreHole.par;
                }
            }

            return par;
        }

        public int getTotalScore() {
            int score = 0;

            for (ScoreHole scoreHole : holeScores) {
                score += scoreHole.getScore();
            }

            return score;
        }

        public int getTotalPutt() {
            int putt = 0;

            for (ScoreHole scoreHole : holeScores) {
                putt += scoreHole.putt;
            }

            return putt;
        }

        public int getTotalShot() {
            int shot = 0;

            for (ScoreHole scoreHole : holeScores) {
                shot += scoreHole.shot;
            }

            return shot;
        }
    }
}
