// Stand-in for the Tencent map SDK: what a marker may collide with.
package com.tencent.tencentmap.mapsdk.maps.model;

public enum MarkerCollisionItem {
    POI
}
