// Stand-in for the Tencent location SDK: one location fix as the app reads it.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;

    String getProvider();

    double getLatitude();

    double getLongitude();

    float getAccuracy();

    float getSpeed();

    /**
     * GPS signal level, 0 (none) to 3 (strong).
     */
    int getGPSRssi();
}
