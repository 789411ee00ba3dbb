// Stand-in for the Tencent location SDK: hands requests on to the platform LocationManager (GPS provider).
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    private static TencentLocationManager instance;

    private final Context appContext;
    private final LocationManager platformManager;
    private final Map<TencentLocationListener, LocationListener> platformListeners = new HashMap<>();

    private TencentLocationManager(Context appContext) {
        this.appContext = appContext;
        this.platformManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new Application (e.g. the next Robolectric test) gets a new manager.
        if (instance == null || instance.appContext != appContext) {
            instance = new TencentLocationManager(appContext);
        }
        return instance;
    }

    public static void setUserAgreePrivacy(boolean agree) {
        // Nothing is collected here, so there is nothing to switch on.
    }

    /**
     * Each GPS fix reaches the listener on the given looper as a TencentLocation with ERROR_OK.
     *
     * @return 0 when the updates are registered, 1 when the platform refused (no permission or no GPS).
     */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener,
                                      Looper looper) {
        removeUpdates(listener);
        LocationListener platformListener = location ->
                listener.onLocationChanged(new Fix(location), TencentLocation.ERROR_OK, "OK");
        try {
            platformManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f,
                    platformListener, looper != null ? looper : Looper.getMainLooper());
        } catch (RuntimeException e) {
            return 1;
        }
        platformListeners.put(listener, platformListener);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener platformListener = platformListeners.remove(listener);
        if (platformListener != null) {
            platformManager.removeUpdates(platformListener);
        }
    }

    /**
     * A platform fix seen through the TencentLocation interface.
     */
    private static class Fix implements TencentLocation {
        private final Location location;

        Fix(Location location) {
            this.location = location;
        }

        @Override
        public String getProvider() {
            return location.getProvider();
        }

        @Override
        public double getLatitude() {
            return location.getLatitude();
        }

        @Override
        public double getLongitude() {
            return location.getLongitude();
        }

        @Override
        public float getAccuracy() {
            return location.getAccuracy();
        }

        @Override
        public float getSpeed() {
            return location.getSpeed();
        }

        @Override
        public int getGPSRssi() {
            if (!location.hasAccuracy()) {
                return 0;
            }
            float accuracy = location.getAccuracy();
            if (accuracy <= 10f) {
                return 3;
            } else if (accuracy <= 30f) {
                return 2;
            } else if (accuracy <= 100f) {
                return 1;
            }
            return 0;
        }
    }
}
