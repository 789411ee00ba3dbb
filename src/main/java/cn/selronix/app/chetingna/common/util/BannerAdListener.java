/*
 * Implements the ad SDK's unified-banner listener so a banner can report its lifecycle events; it
 * holds no state beyond a constant tag.
 */
package cn.selronix.app.chetingna.common.util;

import com.orhanobut.logger.Logger;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.comm.util.AdError;

import java.util.Locale;

/**
 * Every callback only hands a message to Logger.i under TAG. Nothing else reacts to load, failure or
 * close events.
 */
public class BannerAdListener implements UnifiedBannerADListener {
    /**
     * Passed to Logger.t on each callback so these lines can be filtered by tag.
     */
    private static final String TAG = "BannerAdListener";

    @Override
    public void onNoAD(AdError adError) {
        // Formats with the device's default locale, with the error code as a decimal; this reads
        // the code and message from adError, so a null adError would throw here.
        Logger.t(TAG).i(String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    public void onADReceive() {
        Logger.t(TAG).i("onADReceive");
    }

    @Override
    public void onADExposure() {
        Logger.t(TAG).i("onADExposure");
    }

    @Override
    public void onADClosed() {
        Logger.t(TAG).i("onADClosed");
    }

    @Override
    public void onADClicked() {
        Logger.t(TAG).i("onADClicked");
    }

    @Override
    public void onADLeftApplication() {
        Logger.t(TAG).i("onADLeftApplication");
    }
}
