/*
 * Callback that receives a single Ad once an ad request finishes.
 */
package co.draleria.apps.voya.HTTP.Listeners;

import co.draleria.apps.voya.HTTP.Objects.Ad;

public interface OnGetAdListener {
    void onComplete(Ad ads);
}
