/*
 * Shows a stored car position as a marker on the map and keeps both the car and the device in view
 * while following is on. launch passes the coordinates as extras. initContent reads them back
 * after the base class has set up the map, and a missing extra becomes 0. Each good fix from
 * MapActivity's location listener then rebuilds bounds around the two points and moves the camera
 * to fit them.
 */
package cn.selronix.app.chetingna.parking.view;

import android.app.Activity;
import android.content.Intent;

import cn.selronix.app.chetingna.R;
import cn.selronix.common.annotation.PageTitle;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerCollisionItem;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

@PageTitle(title = "查看定位")
public class FindCarMapActivity extends MapActivity {
    /**
     * Car coordinates read from the launch intent; both are 0 when the extra is absent.
     */
    private double latitude;
    private double longitude;

    public static void launch(Activity activity, Double latitude, Double longitude) {
        Intent intent = new Intent(activity, FindCarMapActivity.class);
        intent.putExtra("lat_param", latitude);
        intent.putExtra("lng_param", longitude);
        activity.startActivity(intent);
    }

    @Override
    protected void initContent() {
        // The base class must run first, because it sets up the map that the marker is added to
        // below.
        super.initContent();
        latitude = getIntent().getDoubleExtra("lat_param", 0d);
        longitude = getIntent().getDoubleExtra("lng_param", 0d);

        // The marker is placed only once, at the car position, with the app's car icon.
        MarkerOptions markerOptions = new MarkerOptions(new LatLng(latitude, longitude))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_map_marker));
        map.addMarker(markerOptions).setCollisions(MarkerCollisionItem.POI);
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // The base handler shows the error toast and updates lastLocation and the GPS icon, but it
        // cannot stop this method, so the error is checked again here.
        super.onLocationChanged(location, error, reason);
        // autoFollow is cleared by any map gesture in MapActivity, so the user can pan freely
        // until the reset button turns it back on.
        if (error == TencentLocation.ERROR_OK && autoFollow) {
            List<LatLng> points = new ArrayList<>();
            points.add(new LatLng(latitude, longitude));
            points.add(new LatLng(location.getLatitude(), location.getLongitude()));

            // The bounds span both points. For example, a car at (31.20, 121.40) and a device at
            // (31.22, 121.45) give a south-west corner of (31.20, 121.40) and a north-east corner
            // of (31.22, 121.45). Padding 0 lets either point sit on the screen edge.
            LatLngBounds latLngBounds = new LatLngBounds.Builder().include(points).build();
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 0));
        }
    }

}
