/*
 * Callback that receives a video URL string when the lookup completes.
 */
package co.draleria.apps.voya.HTTP.Listeners;

public interface OnGetVideoUrlListener {
    void onComplete(String url);
}
