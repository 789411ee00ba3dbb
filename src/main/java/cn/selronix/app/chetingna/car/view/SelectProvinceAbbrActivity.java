/*
 * Shows the province list from AppConfig as a grid and returns the tapped entry's abbreviation and
 * name with RESULT_OK. The car form starts it with request code 1 and copies both extras into
 * carItem and the province label. Leaving by back sets no result, so the form changes nothing.
 */
package cn.selronix.app.chetingna.car.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.selronix.app.chetingna.AppConfig;
import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.car.model.ProvinceAbbrAdapter;
import cn.selronix.app.chetingna.common.model.ProvinceItem;
import cn.selronix.common.activity.BaseActivity;
import cn.selronix.common.annotation.PageTitle;

import java.util.List;

@PageTitle(title = "选择省份")
public class SelectProvinceAbbrActivity extends BaseActivity {
    public static final String PARAM_KEY_ABBR = "abbr";
    public static final String PARAM_KEY_NAME = "name";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_province_abbr;
    }

    public static void launchForResult(Activity from, int requestCode) {
        Intent intent = new Intent(from, SelectProvinceAbbrActivity.class);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initContent() {
        super.initContent();
        initViews();
    }

    private void initViews() {
        List<ProvinceItem> items = AppConfig.getProvinces();

        ProvinceAbbrAdapter adapter = new ProvinceAbbrAdapter(this, items);
        GridView gridView = findViewById(R.id.gv_province_abbr);
        gridView.setAdapter(adapter);
        // The lambda captures the same list that was given to the adapter, so grid position i is
        // also the index into items.
        gridView.setOnItemClickListener((adapterView, view, i, l) -> onAbbrSelected(items, adapterView, view, i, l));
    }

    private void onAbbrSelected(List<ProvinceItem> items, AdapterView<?> adapterView, View view, int i, long l) {
        ProvinceItem item = items.get(i);
        Intent intent = new Intent();
        intent.putExtra(PARAM_KEY_ABBR, item.abbr);
        // The keys abbr and name are the ones the car form reads back; renaming either breaks that
        // read.
        intent.putExtra(PARAM_KEY_NAME, item.name);
        setResult(RESULT_OK, intent);
        finish();
    }
}
