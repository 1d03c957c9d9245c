// Stand-in for the Google Mobile Ads SDK: loads one native ad at once (with a network).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * Delivers the ad synchronously inside loadAd when connected; the SDK loads asynchronously and
     * calls back later.
     */
    public void loadAd(AdRequest request) {
        if (AdRequest.fills(builder.context)) {
            if (builder.nativeListener != null) builder.nativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd());
            if (builder.adListener != null) builder.adListener.onAdLoaded();
        } else if (builder.adListener != null) {
            builder.adListener.onAdFailedToLoad(2);
        }
    }

    public static class Builder {
        private final Context context;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        /**
         * The ad unit id is ignored here.
         */
        public Builder(Context context, String adUnitId) {
            this.context = context;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
