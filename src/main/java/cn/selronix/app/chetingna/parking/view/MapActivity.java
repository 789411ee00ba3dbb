/*
 * Base activity for the map pages. It asks for location, phone-state and storage permissions, and
 * only once all four are granted does initMap make this activity the map's location source. The
 * map then calls activate and deactivate to start and stop one-second updates from the Tencent
 * location manager. Each fix returns through onLocationChanged, which stores it in lastLocation,
 * passes it to the map's my-location listener and updates the GPS signal icon. Any map gesture
 * clears autoFollow, which subclasses read before moving the camera; the reset button sets it
 * again and calls the onResetFollow hook.
 */
package cn.selronix.app.chetingna.parking.view;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.selronix.app.chetingna.AppConfig;
import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.common.util.BannerAdListener;
import cn.selronix.common.activity.SupportMapActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.db.policylib.PermissionPolicy;
import com.db.policylib.PolicyUtil;
import com.orhanobut.logger.Logger;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.LocationSource;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 地图基类。
 */
public class MapActivity extends SupportMapActivity implements TencentLocationListener, LocationSource,
        TencentMapGestureListener, EasyPermissions.RationaleCallbacks {
    private static final String TAG = "MapActivity";
    /**
     * Holds the last good fix, or null until one arrives while the map listener is set; subclasses
     * read it.
     */
    protected Location lastLocation;
    /**
     * Created in initMap and set to null in deactivate, along with the request and the listener.
     */
    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;
    /**
     * Supplied by the map in activate; while it is null, fixes are dropped before lastLocation is
     * touched.
     */
    private OnLocationChangedListener locationChangedListener;
    /**
     * Starts true, so the camera follows the first fixes until the user touches the map.
     */
    protected boolean autoFollow = true;

    private ImageView gpsStatusIcon;
    private UnifiedBannerView adBanner;

    @Override
    protected void initContent() {
        super.initContent();

        // initMap is reached only through checkPermissions, either right away when everything is
        // already granted or after the grant. Views and the map therefore stay unwired until then.
        checkPermissions();
        // The banner loads whether or not permissions are granted.
        loadBannerAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // adBanner is null when no ad position is configured.
        if (adBanner != null) {
            adBanner.destroy();
            adBanner = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The banner width follows the screen width, so the size is recomputed when the
        // configuration changes (for example on rotation).
        if (adBanner != null) {
            adBanner.setLayoutParams(createBannerLayoutParams());
        }
    }

    /**
     * 初始化地图。
     */
    private void initMap() {
        ViewGroup resetBtn = findViewById(R.id.fl_reset);
        gpsStatusIcon = findViewById(R.id.iv_gps_status);

        resetBtn.setOnClickListener(this::onResetClick);

        // Updates are requested every 1000 ms at geo level, with direction and cached fixes
        // allowed.
        locationManager = TencentLocationManager.getInstance(this);
        locationRequest = TencentLocationRequest.create();
        locationRequest.setInterval(1000);
        locationRequest.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_GEO);
        locationRequest.setAllowDirection(true);
        locationRequest.setLocMode(10);
        locationRequest.setAllowCache(true);
        // Registering this activity as the source means the map gets positions through activate
        // and deactivate instead of its own provider.
        map.setLocationSource(this);
        map.addTencentMapGestureListener(this);
        map.setMyLocationEnabled(true);
        map.setMyLocationStyle(new MyLocationStyle().myLocationType(2));
        uiSettings.setLogoPosition(2);
    }

    /**
     * Only re-enables following; the camera moves at the next fix in subclasses that check
     * autoFollow.
     */
    private void onResetClick(View view) {
        autoFollow = true;
        onResetFollow();
    }

    private void loadBannerAd() {
        AppConfig.AdConfigInfo adConfigInfo = AppConfig.getAdConfigInfo();
        // Without config, or with a blank map_pos_id, no banner is made and adBanner stays null.
        if (adConfigInfo == null || StringUtils.isTrimEmpty(adConfigInfo.map_pos_id)) {
            return;
        }

        ViewGroup adContainer = findViewById(R.id.fl_ad_container);
        ViewGroup.LayoutParams containerLayoutParams = adContainer.getLayoutParams();
        // Height is the screen width divided by 6.4 and truncated, e.g. 1080 gives 168.
        // createBannerLayoutParams rounds the same ratio to 169.
        containerLayoutParams.height = (int) (ScreenUtils.getScreenWidth() / 6.4);
        adContainer.setLayoutParams(containerLayoutParams);

        // onADReceive fades the container in over 300 ms only when it is hidden. onADClosed hides
        // it and resets alpha to 0, so the next ad fades in from transparent again.
        adBanner = new UnifiedBannerView(this, adConfigInfo.map_pos_id, new BannerAdListener() {

            @Override
            public void onADReceive() {
                super.onADReceive();
                if (adContainer.getVisibility() == View.GONE) {
                    adContainer.setVisibility(View.VISIBLE);
                    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                    animator.addUpdateListener(animation -> updateBannerAlpha(adContainer, animation));
                    animator.setDuration(300).start();
                }
            }

            private static void updateBannerAlpha(ViewGroup adContainer, ValueAnimator animation) {
                // getAnimatedValue returns Object, so the value is cast and null-checked before it
                // is applied.
                Float alpha = (Float) animation.getAnimatedValue();
                if (alpha != null) {
                    adContainer.setAlpha(alpha);
                }
            }

            @Override
            public void onADClosed() {
                super.onADClosed();
                adContainer.setVisibility(View.GONE);
                adContainer.setAlpha(0);
            }
        });

        // Clearing first leaves the container holding only this banner.
        adContainer.removeAllViews();
        adContainer.addView(adBanner, createBannerLayoutParams());

        adBanner.loadAD();
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationChangedListener = onLocationChangedListener;
        // Callbacks arrive on the calling thread's looper. A non-zero result only raises a toast,
        // and the listener stays stored.
        int error = locationManager.requestLocationUpdates(locationRequest, this, Looper.myLooper());
        if (error != 0) {
            ToastUtils.showShort("获取当前定位失败，code=" + error);
        }
    }

    @Override
    public void deactivate() {
        // After this, onLocationChanged returns early because the listener is null.
        locationManager.removeUpdates(this);
        locationManager = null;
        locationRequest = null;
        locationChangedListener = null;
    }

    /**
     * Called after the reset button sets autoFollow; the body is empty here.
     */
    protected void onResetFollow() {

    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // On error the reason is shown and lastLocation keeps its previous value.
        if (error != TencentLocation.ERROR_OK) {
            ToastUtils.showLong(reason);
            return;
        }

        if (locationChangedListener == null) {
            return;
        }

        // The Tencent fix is copied into an android Location with provider, latitude, longitude,
        // accuracy and speed; other fields keep their defaults.
        lastLocation = new Location(location.getProvider());
        lastLocation.setLatitude(location.getLatitude());
        lastLocation.setLongitude(location.getLongitude());
        lastLocation.setAccuracy(location.getAccuracy());
        lastLocation.setSpeed(location.getSpeed());
        locationChangedListener.onLocationChanged(lastLocation);

        // Non-GPS fixes show the empty signal icon. GPS signal values 0 to 3 pick the matching
        // icon, and other values leave it unchanged.
        if (!Objects.equals(lastLocation.getProvider(), "gps")) {
            gpsStatusIcon.setImageResource(R.drawable.ic_gps_0_24dp);
        } else if (location.getGPSRssi() >= 0 && location.getGPSRssi() < 4) {
            gpsStatusIcon.setImageResource(new int[]{
                    R.drawable.ic_gps_0_24dp,
                    R.drawable.ic_gps_1_24dp,
                    R.drawable.ic_gps_2_24dp,
                    R.drawable.ic_gps_3_24dp
            }[location.getGPSRssi()]);
        }
    }

    /**
     * Every gesture callback clears autoFollow and returns false, so the map still handles the
     * gesture. Because onDown and onUp are included, any touch stops following.
     */
    @Override
    public boolean onDoubleTap(float x, float y) {
        autoFollow = false;
        return false;
    }

    @Override
    public boolean onSingleTap(float x, float y) {
        autoFollow = false;
        return false;
    }

    @Override
    public boolean onFling(float x, float y) {
        autoFollow = false;
        return false;
    }

    @Override
    public boolean onScroll(float x, float y) {
        autoFollow = false;
        return false;
    }

    @Override
    public boolean onLongPress(float x, float y) {
        autoFollow = false;
        return false;
    }

    @Override
    public boolean onDown(float x, float y) {
        autoFollow = false;
        return false;
    }

    @Override
    public boolean onUp(float x, float y) {
        autoFollow = false;
        return false;
    }

    @Override
    public void onMapStable() {

    }

    /**
     * Location SDK status changes are only logged.
     */
    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        Logger.t(TAG).i("%s %d %s", name, status, desc);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions passes a full grant to the @AfterPermissionGranted(1) method,
        // checkPermissions.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // Every required permission must be granted, otherwise the page closes. A full grant has
        // already reached initMap through the @AfterPermissionGranted checkPermissions.
        if (!EasyPermissions.hasPermissions(this, getRequiredPermissions())) {
            finish();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {
        // Declining the rationale closes the page, as a denial does.
        finish();
    }

    /**
     * Request code 1 matches the request below, so EasyPermissions calls this method again once
     * all are granted, and it then takes the initMap branch.
     */
    @AfterPermissionGranted(1)
    private void checkPermissions() {
        List<PermissionPolicy> policies = new ArrayList<>();

        // Policies are built only for permissions not yet held. Coarse and fine location share one
        // entry, keyed to the coarse permission.
        if (!PolicyUtil.getInstance().hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) || !PolicyUtil.getInstance().hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionPolicy policy = new PermissionPolicy();
            policy.setPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            policy.setTitle("定位权限");
            policy.setDes("获取设备定位");
            policy.setIcon(R.mipmap.icon_camera_permission);
            policy.setRequest(true);
            policies.add(policy);
        }

        if (!PolicyUtil.getInstance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            PermissionPolicy policy = new PermissionPolicy();
            policy.setPermission(Manifest.permission.READ_PHONE_STATE);
            policy.setTitle("手机/电话权限");
            policy.setDes("校验IMEI&IMSI码，防止账号被盗。");
            policy.setIcon(R.mipmap.icon_tel);
            policy.setRequest(true);
            policies.add(policy);
        }

        if (!PolicyUtil.getInstance().hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionPolicy policy = new PermissionPolicy();
            policy.setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            policy.setTitle("读写外部存储");
            policy.setDes("校验IMEI&IMSI码，防止账号被盗。");
            policy.setIcon(R.mipmap.icon_tel);
            policy.setRequest(true);
            policies.add(policy);
        }

        // The request always lists all four required permissions, including those already held;
        // the policies only describe the missing ones.
        if (!EasyPermissions.hasPermissions(this, getRequiredPermissions())) {
            EasyPermissions.requestPermissions(this, "需要权限", 1, policies, getRequiredPermissions());
        } else {
            initMap();
        }
    }


    /**
     * 创建广告条的布局参数。
     *
     * @return 布局参数。
     */
    private FrameLayout.LayoutParams createBannerLayoutParams() {
        // Width is the screen width and height keeps a 6.4 to 1 ratio, e.g. 1080 by 169.
        int availableViewWidth = ScreenUtils.getScreenWidth();
        return new FrameLayout.LayoutParams(availableViewWidth,
                Math.round(availableViewWidth / 6.4f));
    }

    /**
     * The same four permissions decide whether to request, whether initMap runs and whether the
     * page closes after a result.
     */
    private String[] getRequiredPermissions() {
        return new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
