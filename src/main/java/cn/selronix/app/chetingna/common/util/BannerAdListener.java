package cn.selronix.app.chetingna.common.util;

import com.orhanobut.logger.i;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

/**
 * Every callback only hands a message to i.c under TAG. Nothing else reacts to load, failure or
 * close events.
 */
public class BannerAdListener implements UnifiedBannerADListener {
    private static final String TAG = "e";

    @Override
    public void onNoAD(AdError adError) {
        // adError is read without a check, so it must not be null.
        i.c(TAG, String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    public void onADReceive() {
        i.c(TAG, "onADReceive");
    }

    @Override
    public void onADExposure() {
        i.c(TAG, "onADExposure");
    }

    @Override
    public void onADClosed() {
        i.c(TAG, "onADClosed");
    }

    @Override
    public void onADClicked() {
        i.c(TAG, "onADClicked");
    }

    @Override
    public void onADLeftApplication() {
        i.c(TAG, "onADLeftApplication");
    }
}
