/*
 * Reports whether the active network can reach the internet, and whether it does so over Wi-Fi, by
 * reading the capabilities of ConnectivityManager's active network. Each method reads the state
 * afresh on every call and keeps nothing.
 */
package co.draleria.apps.voya.Helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class NetworkState {
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, or missing capabilities for the active network, counts as offline.
        if(connectivityManager == null) return false;

        Network nw = connectivityManager.getActiveNetwork();
        NetworkCapabilities actNw = connectivityManager.getNetworkCapabilities(nw);

        if(actNw == null) return false;
        // VALIDATED is required as well as INTERNET, so a network that claims internet access but
        // failed the system's connectivity check, such as one behind a captive portal, reads as
        // not connected.
        return actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager == null) return false;

        Network nw = connectivityManager.getActiveNetwork();
        NetworkCapabilities actNw = connectivityManager.getNetworkCapabilities(nw);

        if(actNw == null) return false;
        boolean isNetworkAvailable = actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Wi-Fi transport alone is not enough; the same validated-internet test must also pass, so
        // an unvalidated Wi-Fi network gives false.
        return actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && isNetworkAvailable;
    }
}
