// Stand-in for the Tencent map SDK: a marker on the map, keeping the options it was added with.
package com.tencent.tencentmap.mapsdk.maps.model;

public class Marker {
    private final MarkerOptions options;
    private MarkerCollisionItem[] collisions = new MarkerCollisionItem[0];

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    /**
     * What the marker makes way for, e.g. POI labels.
     */
    public void setCollisions(MarkerCollisionItem... collisions) {
        this.collisions = collisions;
    }
}
