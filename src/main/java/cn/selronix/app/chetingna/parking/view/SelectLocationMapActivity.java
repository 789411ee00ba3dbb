/*
 * Map page where the user confirms the device's current location and returns it to the caller.
 * Location handling comes from MapActivity. While autoFollow holds, each fix centers the camera
 * there at maximum zoom; after a gesture the camera stays put until reset. The done button returns
 * the latitude and longitude of lastLocation, the device fix rather than the camera center, as
 * double extras.
 */
package cn.selronix.app.chetingna.parking.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.selronix.app.chetingna.R;
import cn.selronix.common.annotation.PageTitle;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/**
 * 选择位置地图。
 */
@PageTitle(title = "选择定位")
public class SelectLocationMapActivity extends MapActivity {
    /**
     * Result keys for the latitude and longitude doubles.
     */
    public static final String PARAM_KEY_LAT = "lat";
    public static final String PARAM_KEY_LOG = "log";

    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SelectLocationMapActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initContent() {
        super.initContent();

        TextView doneBtn = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_common_text_btn, null, false);
        doneBtn.setText("确定");
        addRightButton(doneBtn);
        doneBtn.setOnClickListener(this::onDoneClick);
    }

    private void onDoneClick(View view) {
        // no location fix received yet
        if (lastLocation == null) {
            return;
        }
        // The result carries lastLocation's coordinates, even if the user has panned the map
        // elsewhere.
        Intent intent = new Intent();
        intent.putExtra(PARAM_KEY_LAT, lastLocation.getLatitude());
        intent.putExtra(PARAM_KEY_LOG, lastLocation.getLongitude());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        super.onLocationChanged(location, error, reason);
        if (error == TencentLocation.ERROR_OK && autoFollow) {
            // Uses the map's maximum zoom level, so each followed fix is shown as closely as the
            // map allows.
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(
                    new CameraPosition.Builder()
                            .target(new LatLng(location.getLatitude(), location.getLongitude()))
                            .zoom(map.getMaxZoomLevel())
                            .build());
            map.moveCamera(update);
        }
    }

}
