// Stand-in for the Google Mobile Ads SDK: a rewarded video that loads at once (with a network)
// and, when shown, plays through: opened, started, completed, rewarded, closed.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class RewardedVideoAd {
    private final InterstitialAd loader;
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context) {
        loader = new InterstitialAd(context);
    }

    public boolean isLoaded() {
        return loader.isLoaded();
    }

    /**
     * The unit id is ignored here, unlike the SDK, which loads that unit.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        loader.setAdListener(null);
        loader.loadAd(request);
        // the result reaches the listener that is set next, as a real load does, later on
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (loader.isLoaded()) listener.onRewardedVideoAdLoaded();
                else listener.onRewardedVideoAdFailedToLoad(2);
            }
        });
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void show() {
        final RewardedVideoAdListener l = listener;
        loader.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                // All four callbacks fire at once on opening here; the SDK spaces them over
                // playback.
                if (l == null) return;
                l.onRewardedVideoAdOpened();
                l.onRewardedVideoStarted();
                l.onRewardedVideoCompleted();
                l.onRewarded(new RewardItem());
            }

            @Override
            public void onAdClosed() {
                if (l != null) l.onRewardedVideoAdClosed();
            }
        });
        loader.show();
    }

    /**
     * Does nothing here; the SDK pauses playback.
     */
    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
    }
}
