/*
 * Shows AppConfig's provinces in a list sorted by their pinyin comparator, and returns the tapped
 * province's name with RESULT_OK. The name goes back under the same key that carries the current
 * place in. The current place given to launchForResult is handed to the adapter along with the
 * list.
 */
package cn.selronix.app.chetingna.car.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.selronix.app.chetingna.AppConfig;
import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.car.model.ProvinceAdapter;
import cn.selronix.app.chetingna.common.model.ProvinceItem;
import cn.selronix.common.activity.BaseActivity;
import cn.selronix.common.annotation.PageTitle;

import java.util.List;

@PageTitle(title = "选择省份")
public class SelectProvinceActivity extends BaseActivity {
    public static final String PARAM_KEY_PROVINCE = "province";

    public static void launchForResult(Activity from, int requestId, String currentPlace) {
        Intent intent = new Intent(from, SelectProvinceActivity.class);
        intent.putExtra(PARAM_KEY_PROVINCE, currentPlace);
        from.startActivityForResult(intent, requestId);
    }

    @Override
    protected void initContent() {
        super.initContent();

        String currentPlace = getIntent().getStringExtra(PARAM_KEY_PROVINCE);
        List<ProvinceItem> provinceItems = AppConfig.getProvinces();
        // List.sort reorders the list returned by getProvinces itself, not a copy, and both the
        // adapter and the click handler use this sorted order.
        provinceItems.sort(new ProvinceItem.PinyinComparator());
        ProvinceAdapter adapter = new ProvinceAdapter(this, provinceItems, currentPlace);
        ListView listView = findViewById(R.id.lv_province);
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setFastScrollEnabled(false);
        // Position i indexes the sorted list captured here, which matches the adapter's rows.
        listView.setOnItemClickListener((adapterView, view, i, l) -> onProvinceSelected(provinceItems, adapterView, view, i, l));
    }

    private void onProvinceSelected(List<ProvinceItem> provinceItems, AdapterView<?> adapterView, View view, int i, long l) {
        ProvinceItem item = provinceItems.get(i);
        Intent intent = new Intent();
        // Only the name is returned, not the abbreviation, under the province key that is also
        // used for the input.
        intent.putExtra(PARAM_KEY_PROVINCE, item.name);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_province;
    }
}
