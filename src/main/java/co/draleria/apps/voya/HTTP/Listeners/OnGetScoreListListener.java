/*
 * Callback that delivers a list of ScoreCard records once its request completes.
 */
package co.draleria.apps.voya.HTTP.Listeners;

import co.draleria.apps.voya.HTTP.Objects.ScoreCard;

import java.util.List;

public interface OnGetScoreListListener {
    void onComplete(List<ScoreCard> list);
}
