/*
 * Callback that delivers the list of Nation entries once a request completes.
 */
package co.draleria.apps.voya.HTTP.Listeners;

import co.draleria.apps.voya.HTTP.Objects.Nation;

import java.util.List;

public interface OnGetNationListListener {
    void onComplete(List<Nation> nations);
}
