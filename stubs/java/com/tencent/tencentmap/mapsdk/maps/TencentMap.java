// Stand-in for the Tencent map SDK: keeps the map's state (markers, camera, location source, listeners) and
// draws nothing. Touches on the map view reach the gesture listeners.
package com.tencent.tencentmap.mapsdk.maps;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;
    /** Width of the whole world at zoom 0, in dp. */
    private static final int WORLD_SIZE_DP = 256;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<TencentMapGestureListener> gestureListeners = new ArrayList<>();
    /** Starts on Beijing, like the real map. */
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.908823, 116.39747), 10f);
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private View view;

    /** The stand-in draws no blue dot, so fixes from the location source are only accepted. */
    private final LocationSource.OnLocationChangedListener myLocationListener = location -> {
    };

    TencentMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * @return the markers added so far (the stand-in has no screen edges, so all of them).
     */
    public List<Marker> getScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.position != null) {
            cameraPosition = new CameraPosition(update.position.target, clampZoom(update.position.zoom));
        } else {
            LatLngBounds bounds = update.bounds;
            LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            cameraPosition = new CameraPosition(center, clampZoom(fitZoom(bounds, update.padding)));
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    /**
     * A new source replaces the old one; while my-location is on, the old one is deactivated and the new
     * one activated. Setting the current source again changes nothing.
     */
    public void setLocationSource(LocationSource source) {
        if (source == locationSource) {
            return;
        }
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (myLocationEnabled && locationSource != null) {
            locationSource.activate(myLocationListener);
        }
    }

    /**
     * true activates the location source, false deactivates it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(myLocationListener);
        } else {
            locationSource.deactivate();
        }
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public void addTencentMapGestureListener(TencentMapGestureListener listener) {
        gestureListeners.add(listener);
    }

    /**
     * Called by SupportMapFragment with its view: its size fits bounds, its touches become gestures.
     */
    void attachView(View view) {
        this.view = view;
        GestureDetector detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                for (TencentMapGestureListener l : new ArrayList<>(gestureListeners)) {
                    l.onDown(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (TencentMapGestureListener l : new ArrayList<>(gestureListeners)) {
                    l.onSingleTap(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                for (TencentMapGestureListener l : new ArrayList<>(gestureListeners)) {
                    l.onDoubleTap(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                for (TencentMapGestureListener l : new ArrayList<>(gestureListeners)) {
                    l.onScroll(distanceX, distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                for (TencentMapGestureListener l : new ArrayList<>(gestureListeners)) {
                    l.onFling(velocityX, velocityY);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                for (TencentMapGestureListener l : new ArrayList<>(gestureListeners)) {
                    l.onLongPress(e.getX(), e.getY());
                }
            }
        });
        view.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                for (TencentMapGestureListener l : new ArrayList<>(gestureListeners)) {
                    l.onUp(event.getX(), event.getY());
                }
            }
            return true;
        });
    }

    /**
     * Called when the fragment is destroyed: the location source is deactivated, as the real map does.
     */
    void destroy() {
        setMyLocationEnabled(false);
    }

    /**
     * The largest zoom at which the box, with padding on each side, fits the map view (Web Mercator).
     * Without a laid-out view the zoom stays as it is.
     */
    private float fitZoom(LatLngBounds bounds, int padding) {
        int width = view == null ? 0 : view.getWidth() - 2 * padding;
        int height = view == null ? 0 : view.getHeight() - 2 * padding;
        if (width <= 0 || height <= 0) {
            return cameraPosition.zoom;
        }
        double worldPx = WORLD_SIZE_DP * view.getResources().getDisplayMetrics().density;
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360d;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude))
                / (2 * Math.PI);
        double zoom = MAX_ZOOM;
        if (lngFraction > 0) {
            zoom = Math.min(zoom, log2(width / (worldPx * lngFraction)));
        }
        if (latFraction > 0) {
            zoom = Math.min(zoom, log2(height / (worldPx * latFraction)));
        }
        return (float) zoom;
    }

    private static double mercatorY(double latitude) {
        double rad = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
