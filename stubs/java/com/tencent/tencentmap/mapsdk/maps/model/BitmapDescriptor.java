// Stand-in for the Tencent map SDK: a marker icon, here just the drawable's resource id.
package com.tencent.tencentmap.mapsdk.maps.model;

public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
