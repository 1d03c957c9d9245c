// Stand-in for the Google Mobile Ads SDK: a banner that shows a plain box marked "Ad" once loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setWidth((int) (size.width * density));
        setHeight((int) (size.height * density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Completes synchronously, calling the listener before returning; the SDK loads
     * asynchronously.
     */
    public void loadAd(AdRequest request) {
        boolean filled = AdRequest.fills(getContext());
        setText(filled ? "Ad" : "");
        if (listener != null) {
            if (filled) listener.onAdLoaded();
            else listener.onAdFailedToLoad(2);
        }
    }

    public void destroy() {
        listener = null;
    }
}
