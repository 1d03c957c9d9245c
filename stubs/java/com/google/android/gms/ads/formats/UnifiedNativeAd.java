// Stand-in for the Google Mobile Ads SDK: a loaded native ad with a plain headline.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {
    private boolean destroyed;

    public String getHeadline() {
        // Fixed text here; the SDK returns the ad's headline.
        return destroyed ? null : "Ad";
    }

    public void destroy() {
        destroyed = true;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
