// Stand-in for the Google Mobile Ads SDK: a full-screen ad that loads at once (with a network)
// and, when shown, opens and closes straight away.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Loads synchronously here; the SDK calls onAdLoaded later, after loadAd returns.
        loaded = AdRequest.fills(context);
        if (listener != null) {
            if (loaded) listener.onAdLoaded();
            else listener.onAdFailedToLoad(2);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
