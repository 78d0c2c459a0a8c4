/*
 * Checks connectivity through ConnectivityManager's active network, which must exist and be
 * connected; isNetworkAvailable applies the same check to the application context for callers
 * without one.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telbeza.lonestar.StandaloneApplication;

/**
 * Whether the device has a connected network.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isConnected(Context context) {
        // A null context reads as offline instead of throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isConnected(StandaloneApplication.getAppContext());
    }
}
