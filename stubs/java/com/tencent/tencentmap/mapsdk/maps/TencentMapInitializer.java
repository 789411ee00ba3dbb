// Stand-in for the Tencent map SDK: privacy consent before the map starts.
package com.tencent.tencentmap.mapsdk.maps;

public final class TencentMapInitializer {
    private TencentMapInitializer() {
    }

    public static void setAgreePrivacy(boolean agree) {
        // The stand-in map sends nothing anywhere, so consent changes nothing.
    }
}
