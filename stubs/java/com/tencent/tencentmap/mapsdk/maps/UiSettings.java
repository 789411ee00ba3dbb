// Stand-in for the Tencent map SDK: the map's on-screen controls.
package com.tencent.tencentmap.mapsdk.maps;

public class UiSettings {
    private int logoPosition;

    UiSettings() {
    }

    public void setLogoPosition(int position) {
        this.logoPosition = position;
    }
}
