/*
 * Callback that reports a progress value together with a flag marking completion.
 */
package co.draleria.apps.voya.HTTP.Listeners;

public interface OnProgressListener {
    void onUpdate(int progress, boolean done);
}
