/*
 * Callback that delivers the list of Memo entries once loading completes.
 */
package co.draleria.apps.voya.HTTP.Listeners;

import co.draleria.apps.voya.HTTP.Objects.Memo;

import java.util.List;

public interface OnGetMemoListListener {

    void onComplete(List<Memo> list);
}
