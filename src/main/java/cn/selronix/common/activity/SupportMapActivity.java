/*
 * Base for map screens: after the base class sets the map layout, it takes the map fragment from
 * that layout and exposes its map and UI settings to subclasses.
 */
package cn.selronix.common.activity;

import cn.selronix.common.common.R;

import com.tencent.tencentmap.mapsdk.maps.SupportMapFragment;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.UiSettings;

public class SupportMapActivity extends BaseActivity {
    protected TencentMap map;
    protected UiSettings uiSettings;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_support_map;
    }

    @Override
    protected void initContent() {
        // Runs first so that the layout holding map_frag exists before the fragment lookup.
        super.initContent();

        SupportMapFragment supportMapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_frag);
        map = supportMapFragment.getMap();
        uiSettings = map.getUiSettings();
    }
}
