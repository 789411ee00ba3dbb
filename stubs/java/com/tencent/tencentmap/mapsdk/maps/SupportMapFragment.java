// Stand-in for the Tencent map SDK: a Fragment whose view is a plain FrameLayout. Its TencentMap exists from
// construction, so getMap() works right after the activity's setContentView.
package com.tencent.tencentmap.mapsdk.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final TencentMap map = new TencentMap();

    public SupportMapFragment() {
    }

    public TencentMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map.attachView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        map.destroy();
        super.onDestroy();
    }
}
