/*
 * Lets the user pick a car brand and returns its id, name and logo to the caller as a RESULT_OK
 * result. Brands come from a cache-then-network request; each gets a pinyin spelling, and the list
 * is sorted by first letter and kept in brandItems, which the adapter shows in full. A letter side
 * bar jumps within the full list. A search mode swaps the title for a text field whose contents
 * filter brands by pinyin, Chinese name or first letter, and the side bar is hidden while a filter
 * is active. Taps always read the brand from the adapter's current list, filtered or not.
 */
package cn.selronix.app.chetingna.car.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selronix.app.chetingna.AppConfig;
import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.car.model.BrandAdapter;
import cn.selronix.app.chetingna.car.model.BrandItem;
import cn.selronix.app.chetingna.car.model.GetBrandRspData;
import cn.selronix.app.chetingna.common.util.SimpleTextWatcher;
import cn.selronix.common.activity.BaseActivity;
import cn.selronix.common.net.BizProtoUtils;
import cn.selronix.common.ui.sidebar.IndexSideBar;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.Map;

public class SelectBrandActivity extends BaseActivity implements View.OnClickListener {
    public static final String PARAM_KEY_ID = "id";
    public static final String PARAM_KEY_NAME = "name";
    public static final String PARAM_KEY_LOGO = "logo";

    /**
     * 品牌数据集合
     */
    private ArrayList<BrandItem> brandItems;
    // ListView控件
    private ListView brandListView;
    // 汽车品牌列表适配器
    private BrandAdapter brandAdapter;
    private IndexSideBar indexSideBar;

    private ImageView searchIcon;
    private EditText searchEdit;
    private TextView titleText;
    /**
     * True while the title bar shows and false while the search field is open. updateSearchMode
     * reads it, so it must be set before that call.
     */
    private boolean isTitleShown = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_brand;
    }

    public static void launchForResult(Activity from, int requestId) {
        Intent intent = new Intent(from, SelectBrandActivity.class);
        from.startActivityForResult(intent, requestId);
    }

    @Override
    protected void initContent() {
        super.initContent();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        brandItems = new ArrayList<>();
        // The status bar is made transparent, so this placeholder view is sized to the status
        // bar's height to keep the page content from sitting underneath it.
        View statusBar = findViewById(R.id.nav_status_bar);
        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        params.height = BarUtils.getStatusBarHeight();
        statusBar.setLayoutParams(params);
        BarUtils.transparentStatusBar(this);
        BarUtils.setStatusBarLightMode(this, true);

        initViews();
        loadBrands();
    }

    private void initViews() {
        titleText = findViewById(R.id.txt_tittle);
        searchEdit = findViewById(R.id.et_search);
        searchIcon = findViewById(R.id.img_search);
        searchIcon.setOnClickListener(this);
        findViewById(R.id.lt_back).setOnClickListener(this);

        brandAdapter = new BrandAdapter(this, brandItems);
        brandListView = findViewById(R.id.lv_car_brand);
        brandListView.setAdapter(brandAdapter);
        indexSideBar = findViewById(R.id.sb_letter_index);
        indexSideBar.setOnTouchingLetterChangedListener(this::scrollToLetter);
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty, which brings back the full list and the
                // side bar. Clearing the field, either in updateSearchMode or through the clean
                // icon, also goes through here.
                if (!"".equals(s.toString().trim())) {
                    filterBrands(s.toString().trim());
                    indexSideBar.setVisibility(View.GONE);
                } else {
                    indexSideBar.setVisibility(View.VISIBLE);
                    brandAdapter.setBrands(brandItems);
                }
            }
        });

        brandListView.setVerticalScrollBarEnabled(false);
        brandListView.setFastScrollEnabled(false);
        brandListView.setOnItemClickListener(this::onBrandSelected);
    }

    /**
     * 滚动到指定首字母出现的位置
     *
     * @param str 首字母
     */
    private void scrollToLetter(String str) {
        if (brandItems.isEmpty()) {
            return;
        }

        // Finds the first brand whose first letter equals the touched letter, ignoring case; since
        // the list is sorted by first letter, this is the start of that letter's group. Indices in
        // brandItems match list rows because the side bar only shows while the full list is
        // displayed. With no match, the scroll position stays as it is.
        for (int i = 0 ; i < brandItems.size(); i++) {
            if (brandItems.get(i).first_letter.compareToIgnoreCase(str) == 0) {
                brandListView.setSelection(i);
                break;
            }
        }
    }

    private void onBrandSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Reads from the adapter rather than brandItems, so the position is correct while a
        // filtered list is shown.
        BrandItem selectedItem = brandAdapter.getBrands().get(position);
        Intent intent = new Intent();
        intent.putExtra(PARAM_KEY_ID, selectedItem.id);
        intent.putExtra(PARAM_KEY_NAME, selectedItem.brand_name);
        intent.putExtra(PARAM_KEY_LOGO, selectedItem.brand_logo);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 获取品牌库中的所有品牌数据
     */
    private void loadBrands() {
        AppConfig.bizProto.request("/ctn/car-brand", BizProtoUtils.Strategy.STRATEGY_CACHE_THEN_NETWORK, new BizProtoUtils.LoggingListener() {
            @Override
            public void onSucceeded(Map<String, Object> rsp, boolean isLocalCache) {
                // Clearing first means a second delivery, such as the network answer arriving
                // after the cached one, replaces the list instead of appending to it.
                brandItems.clear();
                GetBrandRspData data = GsonUtils.fromJson(GsonUtils.toJson(rsp), GetBrandRspData.class);
                if (!CollectionUtils.isEmpty(data.brand_list)) {
                    for (int i = 0 ; i < data.brand_list.size(); i++) {
                        BrandItem brandItem = data.brand_list.get(i);
                        // The pinyin of the Chinese name, joined with no separator, is used only
                        // by the search filter.
                        brandItem.brand_name_py = Pinyin.toPinyin(brandItem.brand_name, "");
                        brandItems.add(brandItem);
                    }

                    brandItems.sort(new BrandItem.BrandFirstLetterComparator());
                    brandAdapter.setBrands(brandItems);
                }
            }
        });
    }

    /**
     * 根据首字母、品牌名称中文、品牌名称拼音进行搜索
     */
    private void filterBrands(String text) {
        ArrayList<BrandItem> filteredBrands = new ArrayList<>();
        for (int i = 0; i < brandItems.size(); i++) {
            // Pinyin and first letter match ignoring case, while the Chinese name must contain the
            // text exactly; e.g. the text "b" matches any brand whose first_letter is "B".
            if (isStrInString(brandItems.get(i).brand_name_py, text)
                    || brandItems.get(i).brand_name.contains(text)
                    || isStrInString(brandItems.get(i).first_letter, text)) {
                filteredBrands.add(brandItems.get(i));
            }
        }

        brandAdapter.setBrands(filteredBrands);
    }

    /**
     * 判断str1中是否包含str2（不区分大小写）
     *
     * @param str1 字符串
     * @param str2 要包含在str1中的字符串
     * @return str1包含str2时返回true
     */
    public boolean isStrInString(String str1, String str2) {
        return str1.toUpperCase().contains(str2.toUpperCase());
    }

    private void updateSearchMode() {
        // 设置搜索框和标题更换显示和隐藏
        if (isTitleShown) {
            searchIcon.setImageResource(R.drawable.black_search_icon);
            searchIcon.setVisibility(View.VISIBLE);
            // Clearing the text here fires the text watcher, which restores the full list and the
            // side bar before the field is hidden.
            searchEdit.setText("");
            searchEdit.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
        } else {
            searchIcon.setImageResource(R.drawable.gray_clean_icon);
            searchIcon.setVisibility(View.VISIBLE);
            searchEdit.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            //弹出软键盘
            searchEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles the soft keyboard, which shows it for the field that just took focus when it
            // was hidden.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // In search mode the same icon shows the clean drawable and only empties the field.
            case R.id.img_search:
                if (isTitleShown) {
                    isTitleShown = false;
                    updateSearchMode();
                } else {
                    searchEdit.setText("");
                }
                break;
            case R.id.lt_back:
                // Back first leaves search mode; only from title mode does it close the screen,
                // without setting a result.
                if (isTitleShown) {
                    finish();
                } else {
                    isTitleShown = true;
                    updateSearchMode();
                }
        }
    }
}
