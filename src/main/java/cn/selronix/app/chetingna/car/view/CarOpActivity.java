/*
 * Provides the shared form for entering or changing a car (plate number, series, province, brand
 * and a default switch) and saves it into the ObjectBox CarItem box. Province and brand are picked
 * in SelectProvinceAbbrActivity with request code 1 and SelectBrandActivity with request code 2,
 * and onActivityResult copies their answers into carItem and the labels. Subclasses fill or
 * replace carItem after calling initContent here. onSaveClick reads the text fields into that same
 * object, checks it, keeps at most one default car, stores it, posts a change message and closes.
 */
package cn.selronix.app.chetingna.car.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selronix.app.chetingna.AppDatabase;
import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.car.model.CarItem;
import cn.selronix.common.activity.BaseActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CarOpActivity extends BaseActivity {
    protected EditText plateNumEdit;
    protected EditText carSeriesEdit;
    protected TextView provinceTextView;
    protected TextView brandNameTextView;
    protected ImageView brandLogoView;
    /**
     * Starts empty for a new car. Subclasses may swap in a loaded one, and save writes whichever
     * object this field holds.
     */
    protected CarItem carItem = new CarItem();
    protected SwitchButton defaultSwitch;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_car_op;
    }

    @Override
    protected void initContent() {
        super.initContent();

        // init UI views.
        plateNumEdit = findViewById(R.id.et_plate_num);
        carSeriesEdit = findViewById(R.id.et_car_series);
        findViewById(R.id.rl_select_province).setOnClickListener(this::onProvinceClick);
        provinceTextView = findViewById(R.id.tv_selected_province);
        ViewGroup brandsLayout = findViewById(R.id.rl_car_brand);
        brandNameTextView = brandsLayout.findViewById(R.id.tv_selected_brand_name);
        brandLogoView = brandsLayout.findViewById(R.id.iv_selected_brand_logo);
        brandsLayout.setOnClickListener(this::onBrandClick);
        defaultSwitch = findViewById(R.id.sb_set_default);
        findViewById(R.id.btn_save_car).setOnClickListener(this::onSaveClick);
    }

    private void onProvinceClick(View v) {
        // Both pickers are started for a result; the request codes 1 and 2 passed here must match
        // the checks in onActivityResult.
        SelectProvinceAbbrActivity.launchForResult(this, 1);
    }

    private void onBrandClick(View v) {
        SelectBrandActivity.launchForResult(this, 2);
    }

    /**
     * Form text is copied into carItem before the checks, so it is set even when a check fails.
     * The checks run in order: plate number, province, brand, series. The first failure shows a
     * toast and stops.
     */
    private void onSaveClick(View view) {
        carItem.plateNum = plateNumEdit.getText().toString();
        carItem.carSeries = carSeriesEdit.getText().toString();
        carItem.isDefault = defaultSwitch.isChecked();

        if (StringUtils.isEmpty(carItem.plateNum)) {
            ToastUtils.showShort("未填写车牌号");
            return;
        }
        if (StringUtils.isEmpty(carItem.provinceAbbr)) {
            ToastUtils.showShort("未选择省份");
            return;
        }
        if (StringUtils.isEmpty(carItem.brandId)) {
            ToastUtils.showShort("未选择品牌");
            return;
        }
        if (StringUtils.isEmpty(carItem.carSeries)) {
            ToastUtils.showShort("未填写车系");
            return;
        }

        // The duplicate check compares province abbreviation and plate number exactly, case
        // included, and skips the entry with carItem's own id so an edited car does not clash with
        // itself; e.g. saving abbreviation A with number 12345 is refused if a different stored
        // car also has A and 12345.
        List<CarItem> items = AppDatabase.getBoxStore().boxFor(CarItem.class).getAll();
        for (int i = 0 ; i < items.size(); i++) {
            CarItem item = items.get(i);
            if (StringUtils.equals(item.provinceAbbr, carItem.provinceAbbr) &&
                    StringUtils.equals(item.plateNum, carItem.plateNum) &&
                    item.id != carItem.id) {
                ToastUtils.showShort(item.provinceAbbr + item.plateNum + "已经登记过了");
                return;
            }
        }
        // Default marks are cleared only once no duplicate was found, so a refused save changes
        // no other car.
        for (int i = 0 ; i < items.size(); i++) {
            CarItem item = items.get(i);
            // When carItem is not default, this loop writes nothing. When it is, every stored car,
            // including the stored copy of this same car, is put back as non-default, and then
            // carItem is stored below with isDefault still true.
            if (carItem.isDefault) {
                // only one car can be the default one
                item.isDefault = false;
                AppDatabase.getBoxStore().boxFor(CarItem.class).put(item);
            }
        }

        AppDatabase.getBoxStore().boxFor(CarItem.class).put(carItem);
        ToastUtils.showShort("添加成功");
        // Any open list subscribed to String events on the EventBus reloads when this message
        // arrives.
        EventBus.getDefault().post("car_database_modified");
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave carItem and the views unchanged.
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            // Data is read only for RESULT_OK, and each picker shown sets these extras before
            // finishing with that code.
            String abbr = data.getStringExtra(SelectProvinceAbbrActivity.PARAM_KEY_ABBR);
            carItem.provinceAbbr = abbr;
            carItem.province = data.getStringExtra(SelectProvinceAbbrActivity.PARAM_KEY_NAME);
            provinceTextView.setText(abbr);
            provinceTextView.setTextColor(getResources().getColor(R.color.C7));
        } else if ((requestCode == 2) && (resultCode == RESULT_OK)) {
            carItem.brandId = data.getStringExtra(SelectBrandActivity.PARAM_KEY_ID);
            String brandName = data.getStringExtra(SelectBrandActivity.PARAM_KEY_NAME);
            carItem.brandName = brandName;
            String brandLogo = data.getStringExtra(SelectBrandActivity.PARAM_KEY_LOGO);
            carItem.brandLogo = brandLogo;
            brandNameTextView.setText(brandName);
            brandNameTextView.setTextColor(getResources().getColor(R.color.C7));
            // The logo is loaded from the returned value, with corners rounded by a radius of 15
            // dp converted to pixels.
            Glide.with(this).load(brandLogo).apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(15.0F)))).into(brandLogoView);
        }
    }
}
