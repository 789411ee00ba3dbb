// Stand-in for the GDT ad SDK: an empty banner view; every load answers onNoAD on the main thread.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    /** The SDK's code for "no ad to fill this slot". */
    private static final int ERROR_NO_AD = 5004;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String posId;
    private UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        mainHandler.post(() -> {
            // destroy() before the answer: nobody is told.
            if (listener != null) {
                listener.onNoAD(new AdError(ERROR_NO_AD, "no ad for " + posId + " (stand-in serves none)"));
            }
        });
    }

    public void destroy() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
