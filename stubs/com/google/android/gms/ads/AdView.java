// Replacement for com.google.android.gms.ads.AdView: an empty banner frame; with no ad service here every load fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** loadAd never shows an ad: it posts onAdFailedToLoad to the listener on the main thread. */
public class AdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        main.post(() -> {
            if (listener != null) listener.onAdFailedToLoad(new LoadAdError(3, "No ad service in this build"));
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    /** Drops a failure report still pending. */
    public void destroy() {
        main.removeCallbacksAndMessages(null);
    }
}
