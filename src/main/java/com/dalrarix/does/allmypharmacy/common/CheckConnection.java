/*
 * Asks the system ConnectivityManager for the active network and returns true only when one exists
 * and reports itself connected; a missing service or no active network both give false.
 */
package com.dalrarix.does.allmypharmacy.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells whether the device has a connected network. */
public class CheckConnection {

    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
