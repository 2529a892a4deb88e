/*
 * Callback that delivers one ScoreCard once its request completes.
 */
package co.draleria.apps.voya.HTTP.Listeners;

import co.draleria.apps.voya.HTTP.Objects.ScoreCard;

public interface OnGetScoreListener {
    void onComplete(ScoreCard score);
}
