// Stand-in for the Google Mobile Ads SDK (not served on Maven Central): no ad network is reached.
// An ad "fills" at once while the device has a connected network, and fails without one.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AdRequest {
    static boolean fills(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
